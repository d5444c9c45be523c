/*
 * Turns a JSONObject into twelve nullable customer fields and turns those fields back into a
 * JSONObject. The constructor hands the object to Model, then reads one key at a time: it checks
 * that the key is present, reads it with the matching helper and assigns the field. An exception
 * inside one key's read is printed and only that field stays null, so the keys after it are still
 * read. toJSON writes the same twelve keys from the current field values, so a request built from
 * JSON and then edited through its public fields can be serialised again.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.toList

import java.lang.reflect.ParameterizedType

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every field is a public var, so callers may change values after construction. toJSON reads
 * whatever the fields hold at call time, not the JSON given to this constructor.
 */
class InstallerCreateCustomerRequest(json: JSONObject): Model(json) {

	/**
	 * Read from key "name". Like the other String fields, it is filled only through
	 * getStringOrNull, so its value is whatever that helper returns for the key.
	 */
	var name: String? = null
	var phone: String? = null
	var email: String? = null
	var brand: String? = null
	/**
	 * Read from the snake_case key "notification_user_created". This field and
	 * notificationDriverCreated are the only Boolean fields, and both are filled through
	 * getBooleanOrNull.
	 */
	var notificationUserCreated: Boolean? = null
	var notificationDriverCreated: Boolean? = null
	var address: String? = null
	/**
	 * Keys "address_line_2" and "address_line_3" feed addressLine2 and addressLine3. The Kotlin
	 * names drop the underscores, but toJSON writes the snake_case keys back.
	 */
	var addressLine2: String? = null
	var addressLine3: String? = null
	var county: String? = null
	var postcode: String? = null
	var country: String? = null

	init {
		// Each field is read by dispatching on its declared class; a failed read leaves it null
		name = null
		// org.json's has is true for a key stored with JSON null as well, so such a key still goes
		// through the read below.
		if (json.has("name")) {
			try {
				// The subject is the constant String::class, so this when takes the String::class
				// branch and none of the others run for this field. The same block repeats for
				// every key, with only the key text and the class changed.
				name = when (String::class) {
					Int::class -> getIntOrNull(json, "name") as String?
					String::class -> getStringOrNull(json, "name")
					Boolean::class -> getBooleanOrNull(json, "name") as String?
					Long::class -> getLongOrNull(json, "name") as String?
					Double::class -> getDoubleOrNull(json, "name") as String?
					List::class -> {
						// This branch is not reached while the subject is String::class. For a
						// list type it would take the type of the anonymous TypeReference
						// subclass. If that type is not a ParameterizedType, rawParameterClass is
						// null and the !! below throws, which the catch turns into a null field.
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								// Only the first type argument is used. The text "? extends " is
								// removed before Class.forName, and a name that cannot be loaded
								// throws ClassNotFoundException, which is caught below.
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "name")
						// Element classes whose names contain "Int" or "String" are kept as the
						// raw list from toList. Any other class is treated as a nested model: each
						// element is cast to JSONObject and passed to that class's last
						// constructor in the constructors array.
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					// These two branches return the nested object or array unchanged, cast to the
					// field type.
					JSONObject::class -> getJSONOrNull(json, "name") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "name") as String?;
					else -> {
						// Fallback. A class whose direct superclass is Model is built from the
						// nested object through its last constructor. Otherwise the raw value is
						// cast with as?, which gives null instead of throwing when the type does
						// not match.
						val item = getJSONOrNull(json, "name");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							// json.get is only reached after has succeeded, so it does not fail
							// for a missing key here.
							json.get("name") as? String
						}
					}
				}
			} catch (e: Exception) {
				// Only the stack trace is printed. The exception does not leave the init block, so
				// a bad value never stops the object from being built.
				e.printStackTrace()
			}
		}
		// Same pattern as name, for key "phone": reset to null, check presence, then read through
		// getStringOrNull.
		phone = null
		if (json.has("phone")) {
			try {
				phone = when (String::class) {
					Int::class -> getIntOrNull(json, "phone") as String?
					String::class -> getStringOrNull(json, "phone")
					Boolean::class -> getBooleanOrNull(json, "phone") as String?
					Long::class -> getLongOrNull(json, "phone") as String?
					Double::class -> getDoubleOrNull(json, "phone") as String?
					List::class -> {
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "phone")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "phone") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "phone") as String?;
					else -> {
						val item = getJSONOrNull(json, "phone");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							json.get("phone") as? String
						}
					}
				}
			} catch (e: Exception) {
				// A failed phone read leaves phone null, and reading carries on with email.
				e.printStackTrace()
			}
		}
		// Same String pattern for key "email". No format check is made here, so any text the
		// helper returns is kept.
		email = null
		if (json.has("email")) {
			try {
				email = when (String::class) {
					Int::class -> getIntOrNull(json, "email") as String?
					String::class -> getStringOrNull(json, "email")
					Boolean::class -> getBooleanOrNull(json, "email") as String?
					Long::class -> getLongOrNull(json, "email") as String?
					Double::class -> getDoubleOrNull(json, "email") as String?
					List::class -> {
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "email")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "email") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "email") as String?;
					else -> {
						val item = getJSONOrNull(json, "email");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							json.get("email") as? String
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Same String pattern for key "brand".
		brand = null
		if (json.has("brand")) {
			try {
				brand = when (String::class) {
					Int::class -> getIntOrNull(json, "brand") as String?
					String::class -> getStringOrNull(json, "brand")
					Boolean::class -> getBooleanOrNull(json, "brand") as String?
					Long::class -> getLongOrNull(json, "brand") as String?
					Double::class -> getDoubleOrNull(json, "brand") as String?
					List::class -> {
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "brand")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "brand") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "brand") as String?;
					else -> {
						val item = getJSONOrNull(json, "brand");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							json.get("brand") as? String
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Boolean variant of the block. The subject is Boolean::class, so getBooleanOrNull
		// supplies the value, and that branch applies no cast.
		notificationUserCreated = null
		if (json.has("notification_user_created")) {
			try {
				// The other branches cast to Boolean?, but they are not reached for this subject.
				// What getBooleanOrNull returns for a value such as the string "true" or the
				// number 1 decides this field.
				notificationUserCreated = when (Boolean::class) {
					Int::class -> getIntOrNull(json, "notification_user_created") as Boolean?
					String::class -> getStringOrNull(json, "notification_user_created") as Boolean?
					Boolean::class -> getBooleanOrNull(json, "notification_user_created")
					Long::class -> getLongOrNull(json, "notification_user_created") as Boolean?
					Double::class -> getDoubleOrNull(json, "notification_user_created") as Boolean?
					List::class -> {
						val typeParameterClass = object: TypeReference<Boolean>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "notification_user_created")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as Boolean?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as Boolean?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as Boolean?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "notification_user_created") as Boolean?;
					JSONArray::class -> getJSONArrayOrNull(json, "notification_user_created") as Boolean?;
					else -> {
						val item = getJSONOrNull(json, "notification_user_created");
						if (Boolean::class.java.superclass == Model::class.java && item != null) {
							Boolean::class.java.constructors.last().newInstance(item as JSONObject) as Boolean
						} else {
							json.get("notification_user_created") as? Boolean
						}
					}
				}
			} catch (e: Exception) {
				// A failure here leaves notificationUserCreated null and moves on to
				// notification_driver_created.
				e.printStackTrace()
			}
		}
		// Same Boolean pattern for key "notification_driver_created". It is read independently of
		// the previous flag, so one flag can be set while the other stays null.
		notificationDriverCreated = null
		if (json.has("notification_driver_created")) {
			try {
				notificationDriverCreated = when (Boolean::class) {
					Int::class -> getIntOrNull(json, "notification_driver_created") as Boolean?
					String::class -> getStringOrNull(json, "notification_driver_created") as Boolean?
					Boolean::class -> getBooleanOrNull(json, "notification_driver_created")
					Long::class -> getLongOrNull(json, "notification_driver_created") as Boolean?
					Double::class -> getDoubleOrNull(json, "notification_driver_created") as Boolean?
					List::class -> {
						val typeParameterClass = object: TypeReference<Boolean>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "notification_driver_created")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as Boolean?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as Boolean?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as Boolean?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "notification_driver_created") as Boolean?;
					JSONArray::class -> getJSONArrayOrNull(json, "notification_driver_created") as Boolean?;
					else -> {
						val item = getJSONOrNull(json, "notification_driver_created");
						if (Boolean::class.java.superclass == Model::class.java && item != null) {
							Boolean::class.java.constructors.last().newInstance(item as JSONObject) as Boolean
						} else {
							json.get("notification_driver_created") as? Boolean
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Same String pattern for key "address", the first of the three address lines.
		address = null
		if (json.has("address")) {
			try {
				address = when (String::class) {
					Int::class -> getIntOrNull(json, "address") as String?
					String::class -> getStringOrNull(json, "address")
					Boolean::class -> getBooleanOrNull(json, "address") as String?
					Long::class -> getLongOrNull(json, "address") as String?
					Double::class -> getDoubleOrNull(json, "address") as String?
					List::class -> {
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "address")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "address") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "address") as String?;
					else -> {
						val item = getJSONOrNull(json, "address");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							json.get("address") as? String
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Key "address_line_2" fills addressLine2. The key text here and in toJSON must stay
		// identical for a round trip to keep the value.
		addressLine2 = null
		if (json.has("address_line_2")) {
			try {
				addressLine2 = when (String::class) {
					Int::class -> getIntOrNull(json, "address_line_2") as String?
					String::class -> getStringOrNull(json, "address_line_2")
					Boolean::class -> getBooleanOrNull(json, "address_line_2") as String?
					Long::class -> getLongOrNull(json, "address_line_2") as String?
					Double::class -> getDoubleOrNull(json, "address_line_2") as String?
					List::class -> {
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "address_line_2")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "address_line_2") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "address_line_2") as String?;
					else -> {
						val item = getJSONOrNull(json, "address_line_2");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							json.get("address_line_2") as? String
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Key "address_line_3" fills addressLine3, by the same String pattern.
		addressLine3 = null
		if (json.has("address_line_3")) {
			try {
				addressLine3 = when (String::class) {
					Int::class -> getIntOrNull(json, "address_line_3") as String?
					String::class -> getStringOrNull(json, "address_line_3")
					Boolean::class -> getBooleanOrNull(json, "address_line_3") as String?
					Long::class -> getLongOrNull(json, "address_line_3") as String?
					Double::class -> getDoubleOrNull(json, "address_line_3") as String?
					List::class -> {
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "address_line_3")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "address_line_3") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "address_line_3") as String?;
					else -> {
						val item = getJSONOrNull(json, "address_line_3");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							json.get("address_line_3") as? String
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Same String pattern for key "county".
		county = null
		if (json.has("county")) {
			try {
				county = when (String::class) {
					Int::class -> getIntOrNull(json, "county") as String?
					String::class -> getStringOrNull(json, "county")
					Boolean::class -> getBooleanOrNull(json, "county") as String?
					Long::class -> getLongOrNull(json, "county") as String?
					Double::class -> getDoubleOrNull(json, "county") as String?
					List::class -> {
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "county")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "county") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "county") as String?;
					else -> {
						val item = getJSONOrNull(json, "county");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							json.get("county") as? String
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Same String pattern for key "postcode". The value is kept as text, so leading zeros or
		// spaces in it are not altered by this code.
		postcode = null
		if (json.has("postcode")) {
			try {
				postcode = when (String::class) {
					Int::class -> getIntOrNull(json, "postcode") as String?
					String::class -> getStringOrNull(json, "postcode")
					Boolean::class -> getBooleanOrNull(json, "postcode") as String?
					Long::class -> getLongOrNull(json, "postcode") as String?
					Double::class -> getDoubleOrNull(json, "postcode") as String?
					List::class -> {
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "postcode")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "postcode") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "postcode") as String?;
					else -> {
						val item = getJSONOrNull(json, "postcode");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							json.get("postcode") as? String
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Last key read. No block depends on an earlier field, so the order of the blocks only
		// sets the order in which stack traces are printed.
		country = null
		if (json.has("country")) {
			try {
				country = when (String::class) {
					Int::class -> getIntOrNull(json, "country") as String?
					String::class -> getStringOrNull(json, "country")
					Boolean::class -> getBooleanOrNull(json, "country") as String?
					Long::class -> getLongOrNull(json, "country") as String?
					Double::class -> getDoubleOrNull(json, "country") as String?
					List::class -> {
						val typeParameterClass = object: TypeReference<String>() {}.type
						val rawParameterClass =
							if (typeParameterClass is ParameterizedType)
								Class.forName(typeParameterClass.actualTypeArguments.first().toString().replace("? extends ", ""))
							else
								null
						val typeParameterClassName = rawParameterClass!!.name
						val jsonArray = getJSONArrayOrNull(json, "country")
						when {
							typeParameterClassName.contains("Int") ->
								jsonArray?.toList() as String?
							typeParameterClassName.contains("String") ->
								jsonArray?.toList() as String?
							else ->
								jsonArray?.toList()?.map { item ->
									rawParameterClass.constructors.last().newInstance(item as JSONObject)
								} as String?
						}
					}
					JSONObject::class -> getJSONOrNull(json, "country") as String?;
					JSONArray::class -> getJSONArrayOrNull(json, "country") as String?;
					else -> {
						val item = getJSONOrNull(json, "country");
						if (String::class.java.superclass == Model::class.java && item != null) {
							String::class.java.constructors.last().newInstance(item as JSONObject) as String
						} else {
							json.get("country") as? String
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	/**
	 * Builds a new JSONObject from the current field values on each call, under the same keys the
	 * constructor reads. A null field is still passed to jsonOf, and jsonOf decides how that key
	 * appears in the output.
	 */
	override fun toJSON(): JSONObject {
		// The pairs follow the order of the field declarations. For example, setting addressLine2
		// to "Flat 4" and calling toJSON gives key "address_line_2" with "Flat 4", which a new
		// InstallerCreateCustomerRequest built from that object reads back into addressLine2.
		return jsonOf(
			"name" to name,
			"phone" to phone,
			"email" to email,
			"brand" to brand,
			"notification_user_created" to notificationUserCreated,
			"notification_driver_created" to notificationDriverCreated,
			"address" to address,
			"address_line_2" to addressLine2,
			"address_line_3" to addressLine3,
			"county" to county,
			"postcode" to postcode,
			"country" to country
		)
	}

}
