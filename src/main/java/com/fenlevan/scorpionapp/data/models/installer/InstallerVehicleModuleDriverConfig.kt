/*
 * Builds a driver configuration entry from a JSONObject by reading an integer id and a string
 * title in the init block, after handing the same object to the Model base constructor. Each field
 * is read through a when on its declared class inside a try/catch that prints the stack trace and
 * yields null, and the result is forced with !!. Construction therefore either sets both fields or
 * throws NullPointerException. The class builds no JSON of its own.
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
import com.fenlevan.scorpionapp.data.util.toList
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

class InstallerVehicleModuleDriverConfig(json: JSONObject) : Model(json) {

    /**
     * The 0 default holds only until init runs: a constructor that finishes has replaced it,
     * otherwise it has thrown.
     */
    var id: Int = 0
    var title: String = ""

    /**
     * Returns null instead of building a JSONObject, so Model callers asking this object for JSON
     * get nothing back.
     */
    override fun toJSON(): JSONObject? = null

    init {
        // Reads each field by its declared type; a missing or unreadable value fails the !! check
        id = (if (!json.has("id")) null else try {
            // The subject is the fixed class Int, so the Int branch is taken and id is whatever
            // getIntOrNull returns for "id". For {"title":"x"}, has("id") is false, the expression
            // is null and !! throws.
            when(Int::class as KClass<*>) {
                Int::class -> {
                    json.getIntOrNull("id")
                }
                String::class -> {
                    json.getStringOrNull("id") as Int?
                }
                Boolean::class -> {
                    json.getBooleanOrNull("id") as Int?
                }
                Long::class -> {
                    json.getLongOrNull("id") as Int?
                }
                Double::class -> {
                    json.getDoubleOrNull("id") as Int?
                }
                // Finds the element class from the TypeReference's first type argument by dropping
                // "? extends " and loading it by name. If that name contains Int or String, the
                // list is cast as is. Otherwise each element is cast to JSONObject and passed to
                // the class's last constructor.
                List::class -> {
                    val typeReference = object: TypeReference<Int?>() {}
                    val cls = if (typeReference.type is ParameterizedType) {
                        val genericType = typeReference.type as ParameterizedType
                        val actualTypeArguments = genericType.actualTypeArguments
                        java.lang.Class.forName(actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        throw NullPointerException()
                    }
                    val list = json.getJSONArrayOrNull("id")?.toList()
                    if (cls.name.contains("Int")) {
                        list as Int?
                    } else {
                        if (cls.name.contains("String")) {
                            list as Int?
                        } else {
                            list?.map { item ->
                                cls.constructors.last().newInstance(item as JSONObject)
                            } as Int?
                        }
                    }
                }
                JSONObject::class -> {
                    json.getJSONOrNull("id") as Int?
                }
                JSONArray::class -> {
                    json.getJSONArrayOrNull("id") as Int?
                }
                else -> {
                    val nested = json.getJSONOrNull("id")
                    if (Int::class.javaObjectType.superclass == Model::class.java && nested != null) {
                        Int::class.javaObjectType.constructors.last().newInstance(nested) as Int?
                    } else {
                        json.get("id") as? Int
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        })!!

        title = (if (!json.has("title")) null else try {
            // Same dispatch as id, but with String as the subject, so "title" is read through
            // getStringOrNull.
            when(String::class as KClass<*>) {
                Int::class -> {
                    json.getIntOrNull("title") as String?
                }
                String::class -> {
                    json.getStringOrNull("title")
                }
                Boolean::class -> {
                    json.getBooleanOrNull("title") as String?
                }
                Long::class -> {
                    json.getLongOrNull("title") as String?
                }
                Double::class -> {
                    json.getDoubleOrNull("title") as String?
                }
                List::class -> {
                    val typeReference = object: TypeReference<String?>() {}
                    val cls = if (typeReference.type is ParameterizedType) {
                        val genericType = typeReference.type as ParameterizedType
                        val actualTypeArguments = genericType.actualTypeArguments
                        java.lang.Class.forName(actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        throw NullPointerException()
                    }
                    val list = json.getJSONArrayOrNull("title")?.toList()
                    if (cls.name.contains("Int")) {
                        list as String?
                    } else {
                        if (cls.name.contains("String")) {
                            list as String?
                        } else {
                            list?.map { item ->
                                cls.constructors.last().newInstance(item as JSONObject)
                            } as String?
                        }
                    }
                }
                JSONObject::class -> {
                    json.getJSONOrNull("title") as String?
                }
                JSONArray::class -> {
                    json.getJSONArrayOrNull("title") as String?
                }
                else -> {
                    val nested = json.getJSONOrNull("title")
                    // Uses String's Java class rather than a wrapper type, unlike the Int case,
                    // which uses javaObjectType.
                    if (String::class.java.superclass == Model::class.java && nested != null) {
                        String::class.java.constructors.last().newInstance(nested) as String?
                    } else {
                        json.get("title") as? String
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        })!!
    }
}
