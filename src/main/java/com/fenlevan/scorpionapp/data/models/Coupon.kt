/*
 * Builds a Coupon from a JSONObject by reading five keys in its init block and leaves
 * serialization unimplemented. Each field runs the same `when` over its own declared Kotlin class,
 * so the branch that matches that class is the one taken: the Int branch for couponId, the Boolean
 * branch for redeemed and the String branch for the three text fields. Each lookup is wrapped in
 * its own try, so a missing key, a helper returning null or any thrown exception leaves just that
 * field null. Exceptions are printed and swallowed rather than passed to the caller.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

/**
* Coupon data parsed from JSON
*/
class Coupon (json: JSONObject): Model(json){
	/**
	 * Stays null unless the JSON has a "couponId" entry that getIntOrNull turns into a value.
	 */
	var couponId: Int? = null
	var couponName: String? = null
	var couponCode: String? = null
	var message: String? = null
	var redeemed: Boolean? = null

	/**
	 * The five blocks run in declaration order and do not depend on each other, so a failure while
	 * reading one key leaves the fields already read and those still to read unaffected.
	 */
	init{
		// The try covers the lookup and the trailing `as Int?` cast, so a cast failure also ends
		// up as null instead of aborting construction.
		couponId = try {
			// Checking has() first means an absent key yields null without calling any helper or
			// printing a stack trace; for example, {"couponName":"A"} gives couponId null here.
			if(!json.has("couponId"))
				null
			else when(Int::class as KClass<*>){
				Int::class ->
					json.getIntOrNull("couponId")
				String::class->
					json.getStringOrNull("couponId")
				Boolean::class->
					json.getBooleanOrNull("couponId")
				Long::class->
					json.getLongOrNull("couponId")
				Double::class->
					json.getDoubleOrNull("couponId")
				List::class->{
					val type = object: TypeReference<Int>(){}.type
					// Element class of the list, read from the type argument
					val parameterizedTypeClass = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
					val array = json.getJSONArrayOrNull("couponId")
					when {
						parameterizedTypeClass.name.contains("Int") -> {
							array?.toList()
						}
						parameterizedTypeClass.name.contains("String") -> {
							array?.toList()
						}
						else -> {
							// Each array element is passed to the last constructor of the element
							// class. An element that is not a JSONObject throws
							// ClassCastException, which the outer catch turns into null.
							array?.toList()?.map {subJson -> parameterizedTypeClass.constructors.last().newInstance(subJson as JSONObject) }
						}
					}
				}
				JSONObject::class ->
					json.getJSONOrNull("couponId")
				JSONArray::class ->
					json.getJSONArrayOrNull("couponId")
				else -> {
					val jsonObject = json.getJSONOrNull("couponId")
					// Integer's superclass is Number, not Model, so this takes the json.get path.
					// `as? Int` yields null rather than throwing when the stored value is of
					// another type.
					if(Int::class.javaObjectType.superclass == Model::class.java && jsonObject != null)  Int::class.javaObjectType.constructors.last().newInstance(jsonObject) as? Int else  json.get("couponId") as? Int
				}
			} as Int?
		}catch (e: Exception){
			// The trace is only printed. The constructor still completes and the field is set to
			// null.
			e.printStackTrace()
			null
		}
		couponName = try {
			if(!json.has("couponName"))
				null
			else when(String::class as KClass<*>){
				Int::class ->
					json.getIntOrNull("couponName")
				String::class->
					json.getStringOrNull("couponName")
				Boolean::class->
					json.getBooleanOrNull("couponName")
				Long::class->
					json.getLongOrNull("couponName")
				Double::class->
					json.getDoubleOrNull("couponName")
				List::class->{
					val type = object: TypeReference<String>(){}.type
					val parameterizedTypeClass = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
					val array = json.getJSONArrayOrNull("couponName")
					when {
						parameterizedTypeClass.name.contains("Int") -> {
							array?.toList()
						}
						parameterizedTypeClass.name.contains("String") -> {
							array?.toList()
						}
						else -> {
							array?.toList()?.map {subJson -> parameterizedTypeClass.constructors.last().newInstance(subJson as JSONObject) }
						}
					}
				}
				JSONObject::class ->
					json.getJSONOrNull("couponName")
				JSONArray::class ->
					json.getJSONArrayOrNull("couponName")
				else -> {
					val jsonObject = json.getJSONOrNull("couponName")
					// String's superclass is Object, so the Model constructor path is skipped and
					// the raw value is cast with `as? String`.
					if(String::class.java.superclass == Model::class.java && jsonObject != null)  String::class.java.constructors.last().newInstance(jsonObject) as? String else  json.get("couponName") as? String
				}
			} as String?
		}catch (e: Exception){
			e.printStackTrace()
			null
		}
		// Same pattern as couponName, keyed on "couponCode"; absent or unreadable gives null.
		couponCode = try {
			if(!json.has("couponCode"))
				null
			else when(String::class as KClass<*>){
				Int::class ->
					json.getIntOrNull("couponCode")
				String::class->
					json.getStringOrNull("couponCode")
				Boolean::class->
					json.getBooleanOrNull("couponCode")
				Long::class->
					json.getLongOrNull("couponCode")
				Double::class->
					json.getDoubleOrNull("couponCode")
				List::class->{
					val type = object: TypeReference<String>(){}.type
					val parameterizedTypeClass = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
					val array = json.getJSONArrayOrNull("couponCode")
					when {
						parameterizedTypeClass.name.contains("Int") -> {
							array?.toList()
						}
						parameterizedTypeClass.name.contains("String") -> {
							array?.toList()
						}
						else -> {
							array?.toList()?.map {subJson -> parameterizedTypeClass.constructors.last().newInstance(subJson as JSONObject) }
						}
					}
				}
				JSONObject::class ->
					json.getJSONOrNull("couponCode")
				JSONArray::class ->
					json.getJSONArrayOrNull("couponCode")
				else -> {
					val jsonObject = json.getJSONOrNull("couponCode")
					if(String::class.java.superclass == Model::class.java && jsonObject != null)  String::class.java.constructors.last().newInstance(jsonObject) as? String else  json.get("couponCode") as? String
				}
			} as String?
		}catch (e: Exception){
			e.printStackTrace()
			null
		}
		// Same pattern again, keyed on "message"; the value is whatever getStringOrNull returns
		// for that key.
		message = try {
			if(!json.has("message"))
				null
			else when(String::class as KClass<*>){
				Int::class ->
					json.getIntOrNull("message")
				String::class->
					json.getStringOrNull("message")
				Boolean::class->
					json.getBooleanOrNull("message")
				Long::class->
					json.getLongOrNull("message")
				Double::class->
					json.getDoubleOrNull("message")
				List::class->{
					val type = object: TypeReference<String>(){}.type
					val parameterizedTypeClass = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
					val array = json.getJSONArrayOrNull("message")
					when {
						parameterizedTypeClass.name.contains("Int") -> {
							array?.toList()
						}
						parameterizedTypeClass.name.contains("String") -> {
							array?.toList()
						}
						else -> {
							array?.toList()?.map {subJson -> parameterizedTypeClass.constructors.last().newInstance(subJson as JSONObject) }
						}
					}
				}
				JSONObject::class ->
					json.getJSONOrNull("message")
				JSONArray::class ->
					json.getJSONArrayOrNull("message")
				else -> {
					val jsonObject = json.getJSONOrNull("message")
					if(String::class.java.superclass == Model::class.java && jsonObject != null)  String::class.java.constructors.last().newInstance(jsonObject) as? String else  json.get("message") as? String
				}
			} as String?
		}catch (e: Exception){
			e.printStackTrace()
			null
		}
		// Stays null when "redeemed" is missing, so null means "not present or unreadable",
		// distinct from false.
		redeemed = try {
			if(!json.has("redeemed"))
				null
			else when(Boolean::class as KClass<*>){
				Int::class ->
					json.getIntOrNull("redeemed")
				String::class->
					json.getStringOrNull("redeemed")
				Boolean::class->
					json.getBooleanOrNull("redeemed")
				Long::class->
					json.getLongOrNull("redeemed")
				Double::class->
					json.getDoubleOrNull("redeemed")
				List::class->{
					val type = object: TypeReference<Boolean>(){}.type
					val parameterizedTypeClass = (if(type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null)!!
					val array = json.getJSONArrayOrNull("redeemed")
					when {
						parameterizedTypeClass.name.contains("Int") -> {
							array?.toList()
						}
						parameterizedTypeClass.name.contains("String") -> {
							array?.toList()
						}
						else -> {
							array?.toList()?.map {subJson -> parameterizedTypeClass.constructors.last().newInstance(subJson as JSONObject) }
						}
					}
				}
				JSONObject::class ->
					json.getJSONOrNull("redeemed")
				JSONArray::class ->
					json.getJSONArrayOrNull("redeemed")
				else -> {
					val jsonObject = json.getJSONOrNull("redeemed")
					// javaObjectType refers to java.lang.Boolean, whose superclass is Object, so
					// this falls back to `as? Boolean` on the raw value.
					if(Boolean::class.javaObjectType.superclass == Model::class.java && jsonObject != null)  Boolean::class.javaObjectType.constructors.last().newInstance(jsonObject) as? Boolean else  json.get("redeemed") as? Boolean
				}
			} as Boolean?
		}catch (e: Exception){
			e.printStackTrace()
			null
		}
	}

	/**
	 * Returns null for every Coupon, so callers of toJSON get no serialized form and must handle a
	 * null result.
	 */
	override fun toJSON(): JSONObject? {
    		return null
    }
	
}
