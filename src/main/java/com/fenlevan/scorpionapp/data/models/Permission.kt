/*
 * Builds a permission record by pulling five required values out of a JSONObject: a numeric id and
 * the string fields name, description, group and type. Each value goes through the same reading
 * step. The step checks that the key exists, picks a typed getter by the target class, prints and
 * swallows any exception, then forces the result to non-null. Fields are read in declaration
 * order, so the first absent or unreadable key stops construction and later keys are never
 * examined. The record can be built from JSON but gives no JSON back, since its serialisation hook
 * returns null.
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
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * The same JSONObject is handed to the Model constructor before the init block runs, so the base
 * class receives the raw input and this class adds typed fields on top.
 */
class Permission(json: JSONObject) : Model(json) {
    /**
     * Each of the five is assigned once in the init block below; being var, they can be
     * overwritten afterwards by anyone holding the instance.
     */
    var id: Int
    var name: String
    var description: String
    var group: String
    var type: String

    init {
        // Each field is read by its expected type; a missing or unreadable value fails with a NullPointerException.
        id = (if (json.has("id")) {

              // Holds the result of the selected getter. It stays null when the getter finds
              // nothing or when an exception interrupts reading, and the trailing !! rejects that
              // null.
              var data: Int? = null
              try {
                  // The target class is fixed to Int here, so the chain below resolves on its
                  // first test and the value comes from getIntOrNull.
                  val kClass: KClass<*> = Int::class

                  if (kClass == Int::class) {
                      data = json.getIntOrNull("id")
                  } else if (kClass == String::class) {
                      data = json.getStringOrNull("id") as Int?
                  } else if (kClass == Boolean::class) {
                      data = json.getBooleanOrNull("id") as Int?
                  } else if (kClass == Long::class) {
                      data = json.getLongOrNull("id") as Int?
                  } else if (kClass == Double::class) {
                      data = json.getDoubleOrNull("id") as Int?
                  } else if (kClass == List::class) {
                      var inner: Class<*>? = null

                      // Only a parameterized type sets inner. The class name comes from the first
                      // type argument, with any "? extends " wildcard prefix stripped so
                      // Class.forName gets a plain name such as java.lang.String. A failed lookup
                      // throws, and the catch below receives it.
                      val type = object : TypeReference<Int>() {}.type
                      if (type is ParameterizedType) {
                          val classString = type.actualTypeArguments.first().toString()
                              .replace("? extends ", "")
                          inner = Class.forName(classString)
                      }

                      // The inner class name picks the conversion. Names containing Int or String
                      // take the array's toList result as is. Any other class wraps each element,
                      // cast to JSONObject, in a new instance built by inner's last listed
                      // constructor.
                      data = when {
                          inner!!.name.contains("Int") -> json.getJSONArrayOrNull("id")
                              ?.toList() as Int?
                          inner.name.contains("String") -> json.getJSONArrayOrNull("id")
                              ?.toList() as Int?
                          else -> json.getJSONArrayOrNull("id")
                              ?.toList()?.map { inner!!.constructors.last().newInstance(it as JSONObject) } as Int?
                      }
                  } else if (kClass == JSONObject::class) {
                      data = json.getJSONOrNull("id") as Int?
                  } else if (kClass == JSONArray::class) {
                      data = json.getJSONArrayOrNull("id") as Int?
                  } else {
                      val model = json.getJSONOrNull("id")

                      // A nested object becomes a Model subclass instance only when the target's
                      // direct superclass is Model and the key holds a JSON object, which is
                      // passed to the last listed constructor. Otherwise the raw value is taken
                      // with a safe cast, which gives null for a value of another type.
                      if (Int::class.javaObjectType.superclass == Model::class.java && model != null) {
                          data = Int::class.javaObjectType.constructors.last()
                              .newInstance(model) as Int
                      } else {
                          data = json.get("id") as? Int
                      }
                  }
              } catch (e: java.lang.Exception) {
                  // Exceptions from any getter, cast or reflective call are printed, not rethrown.
                  // data keeps whatever it held before, normally null, so the failure surfaces
                  // only as the NullPointerException from !!.
                  e.printStackTrace()
              }
              // The block's last expression is its value. With the has() check outside, an absent
              // key and an unreadable value both end up as null at this point.
              data
            } else { null })!!

        // Same steps as for id with String as the target class, so the string getter is chosen. A
        // missing "name" key throws here, after id has already been read successfully.
        name = (if (json.has("name")) {

              var data: String? = null
              try {
                  // String::class matches the second test, so getStringOrNull supplies the value
                  // and the later branches are skipped.
                  val kClass: KClass<*> = String::class

                  if (kClass == Int::class) {
                      data = json.getIntOrNull("name") as String?
                  } else if (kClass == String::class) {
                      data = json.getStringOrNull("name")
                  } else if (kClass == Boolean::class) {
                      data = json.getBooleanOrNull("name") as String?
                  } else if (kClass == Long::class) {
                      data = json.getLongOrNull("name") as String?
                  } else if (kClass == Double::class) {
                      data = json.getDoubleOrNull("name") as String?
                  } else if (kClass == List::class) {
                      var inner: Class<*>? = null

                      val type = object : TypeReference<String>() {}.type
                      if (type is ParameterizedType) {
                          val classString = type.actualTypeArguments.first().toString()
                              .replace("? extends ", "")
                          inner = Class.forName(classString)
                      }

                      data = when {
                          inner!!.name.contains("Int") -> json.getJSONArrayOrNull("name")
                              ?.toList() as String?
                          inner.name.contains("String") -> json.getJSONArrayOrNull("name")
                              ?.toList() as String?
                          else -> json.getJSONArrayOrNull("name")
                              ?.toList()?.map { inner!!.constructors.last().newInstance(it as JSONObject) } as String?
                      }
                  } else if (kClass == JSONObject::class) {
                      data = json.getJSONOrNull("name") as String?
                  } else if (kClass == JSONArray::class) {
                      data = json.getJSONArrayOrNull("name") as String?
                  } else {
                      val model = json.getJSONOrNull("name")

                      // For String, the Java class's superclass is Object rather than Model. When
                      // this branch is reached, the value therefore comes from the safe cast on
                      // json.get.
                      if (String::class.java.superclass == Model::class.java && model != null) {
                          data = String::class.java.constructors.last()
                              .newInstance(model) as String
                      } else {
                          data = json.get("name") as? String
                      }
                  }
              } catch (e: java.lang.Exception) {
                  // Printed via printStackTrace only; construction still ends at the !! below,
                  // because data is left null when the failure came before it was assigned.
                  e.printStackTrace()
              }
              data
            } else { null })!!

        // description follows the identical sequence under its own key. The has() guard comes
        // first, so the later json.get call cannot hit a missing key and throw for that reason.
        description = (if (json.has("description")) {

              var data: String? = null
              try {
                  // As with name, the String target routes reading to getStringOrNull; a JSON null
                  // or non-text value ends as whatever that getter returns, and a null result
                  // fails at !!.
                  val kClass: KClass<*> = String::class

                  if (kClass == Int::class) {
                      data = json.getIntOrNull("description") as String?
                  } else if (kClass == String::class) {
                      data = json.getStringOrNull("description")
                  } else if (kClass == Boolean::class) {
                      data = json.getBooleanOrNull("description") as String?
                  } else if (kClass == Long::class) {
                      data = json.getLongOrNull("description") as String?
                  } else if (kClass == Double::class) {
                      data = json.getDoubleOrNull("description") as String?
                  } else if (kClass == List::class) {
                      var inner: Class<*>? = null

                      val type = object : TypeReference<String>() {}.type
                      if (type is ParameterizedType) {
                          val classString = type.actualTypeArguments.first().toString()
                              .replace("? extends ", "")
                          inner = Class.forName(classString)
                      }

                      data = when {
                          inner!!.name.contains("Int") -> json.getJSONArrayOrNull("description")
                              ?.toList() as String?
                          inner.name.contains("String") -> json.getJSONArrayOrNull("description")
                              ?.toList() as String?
                          else -> json.getJSONArrayOrNull("description")
                              ?.toList()?.map { inner!!.constructors.last().newInstance(it as JSONObject) } as String?
                      }
                  } else if (kClass == JSONObject::class) {
                      data = json.getJSONOrNull("description") as String?
                  } else if (kClass == JSONArray::class) {
                      data = json.getJSONArrayOrNull("description") as String?
                  } else {
                      val model = json.getJSONOrNull("description")

                      if (String::class.java.superclass == Model::class.java && model != null) {
                          data = String::class.java.constructors.last()
                              .newInstance(model) as String
                      } else {
                          data = json.get("description") as? String
                      }
                  }
              } catch (e: java.lang.Exception) {
                  // A failure here leaves id and name already read, but the object is never
                  // returned to the caller, because the constructor does not complete.
                  e.printStackTrace()
              }
              data
            } else { null })!!

        // group is read only after name and description have both succeeded. The key string is
        // repeated in every getter call of this block, so renaming the JSON key means changing
        // each occurrence.
        group = (if (json.has("group")) {

              var data: String? = null
              try {
                  // The fixed String target selects the string getter, exactly as in the two
                  // blocks above.
                  val kClass: KClass<*> = String::class

                  if (kClass == Int::class) {
                      data = json.getIntOrNull("group") as String?
                  } else if (kClass == String::class) {
                      data = json.getStringOrNull("group")
                  } else if (kClass == Boolean::class) {
                      data = json.getBooleanOrNull("group") as String?
                  } else if (kClass == Long::class) {
                      data = json.getLongOrNull("group") as String?
                  } else if (kClass == Double::class) {
                      data = json.getDoubleOrNull("group") as String?
                  } else if (kClass == List::class) {
                      var inner: Class<*>? = null

                      val type = object : TypeReference<String>() {}.type
                      if (type is ParameterizedType) {
                          val classString = type.actualTypeArguments.first().toString()
                              .replace("? extends ", "")
                          inner = Class.forName(classString)
                      }

                      data = when {
                          inner!!.name.contains("Int") -> json.getJSONArrayOrNull("group")
                              ?.toList() as String?
                          inner.name.contains("String") -> json.getJSONArrayOrNull("group")
                              ?.toList() as String?
                          else -> json.getJSONArrayOrNull("group")
                              ?.toList()?.map { inner!!.constructors.last().newInstance(it as JSONObject) } as String?
                      }
                  } else if (kClass == JSONObject::class) {
                      data = json.getJSONOrNull("group") as String?
                  } else if (kClass == JSONArray::class) {
                      data = json.getJSONArrayOrNull("group") as String?
                  } else {
                      val model = json.getJSONOrNull("group")

                      if (String::class.java.superclass == Model::class.java && model != null) {
                          data = String::class.java.constructors.last()
                              .newInstance(model) as String
                      } else {
                          // json.get returns the stored object; the as? cast yields null for a
                          // number or boolean under "group", which then fails at !!.
                          data = json.get("group") as? String
                      }
                  }
              } catch (e: java.lang.Exception) {
                  e.printStackTrace()
              }
              data
            } else { null })!!

        // type is the last field read. If all five keys are present and readable, construction
        // completes with every field non-null.
        type = (if (json.has("type")) {

              var data: String? = null
              try {
                  val kClass: KClass<*> = String::class

                  if (kClass == Int::class) {
                      data = json.getIntOrNull("type") as String?
                  } else if (kClass == String::class) {
                      data = json.getStringOrNull("type")
                  } else if (kClass == Boolean::class) {
                      data = json.getBooleanOrNull("type") as String?
                  } else if (kClass == Long::class) {
                      data = json.getLongOrNull("type") as String?
                  } else if (kClass == Double::class) {
                      data = json.getDoubleOrNull("type") as String?
                  } else if (kClass == List::class) {
                      var inner: Class<*>? = null

                      // The local val named type shadows the class property of the same name
                      // inside this branch; only the outer expression assigns the property.
                      val type = object : TypeReference<String>() {}.type
                      if (type is ParameterizedType) {
                          val classString = type.actualTypeArguments.first().toString()
                              .replace("? extends ", "")
                          inner = Class.forName(classString)
                      }

                      data = when {
                          inner!!.name.contains("Int") -> json.getJSONArrayOrNull("type")
                              ?.toList() as String?
                          inner.name.contains("String") -> json.getJSONArrayOrNull("type")
                              ?.toList() as String?
                          else -> json.getJSONArrayOrNull("type")
                              ?.toList()?.map { inner!!.constructors.last().newInstance(it as JSONObject) } as String?
                      }
                  } else if (kClass == JSONObject::class) {
                      data = json.getJSONOrNull("type") as String?
                  } else if (kClass == JSONArray::class) {
                      data = json.getJSONArrayOrNull("type") as String?
                  } else {
                      val model = json.getJSONOrNull("type")

                      if (String::class.java.superclass == Model::class.java && model != null) {
                          data = String::class.java.constructors.last()
                              .newInstance(model) as String
                      } else {
                          // Same fallback as the other string fields: a value that is not a String
                          // becomes null through the safe cast.
                          data = json.get("type") as? String
                      }
                  }
              } catch (e: java.lang.Exception) {
                  // Like every block above, the exception is printed and dropped; the null check
                  // that follows decides whether construction fails.
                  e.printStackTrace()
              }
              data
            } else { null })!!
    }

    /**
     * Returns null for every Permission, so callers of toJSON get no serialised form back and must
     * handle the nullable result.
     */
    override fun toJSON(): JSONObject? {
        return null
    }
}
