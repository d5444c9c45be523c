/*
 * Maps one calendar day of journey data from a JSON object into a nullable date string and a
 * nullable count, and turns that string into a Date when asked. The init block reads both fields
 * after the Model base constructor has received the same JSON. Each read is wrapped so that a bad
 * value is printed and left null instead of stopping construction. getDate relies on the string
 * set by init, and toJSON gives back no serialized form.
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
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The raw JSON goes to Model first; the fields below are then filled from that same object in
 * init, so any key that is absent leaves its field null.
 */
class JourneyCalendarDay(json: JSONObject) : Model(json) {
    /**
     * Holds the day text, expected as yyyy-MM-dd; it is null when the key is missing or when
     * reading it threw.
     */
    var date: String? = null

    /**
     * The property date already has a JVM getter named getDate with no parameters, so this
     * function is given another JVM name to avoid a platform declaration clash.
     */
    @JvmName("getDate_2")
    fun getDate(): Date {

        val pattern = "yyyy-MM-dd"
        // Locale.ENGLISH makes parsing independent of the device's default locale; a new formatter
        // is built on every call.
        val format = SimpleDateFormat(pattern, Locale.ENGLISH)

        return try {
             // A null date becomes the empty string, which cannot be parsed and falls into the
             // catch. parse(String) may ignore trailing text, and the default lenient mode rolls
             // an out-of-range month or day forward instead of rejecting it.
             format.parse(date ?: "")
        } catch (e: ParseException) {
            e.printStackTrace()
            // On failure the current time is returned, so callers always get a Date but cannot
            // tell this fallback from a parsed day.
            Date()
        }
    }

    /**
     * Filled from "count", or from "journey_count" when "count" is absent; null when neither key
     * is present or the read threw.
     */
    var count: Int? = null




    init {
        // A missing key yields null without calling any helper.
        date = if (!json.has("date")) null else try {
            // The subject is fixed to String::class, so the String branch picks the value through
            // getStringOrNull.
            when (String::class) {
                Int::class -> getIntOrNull(json, "date") as String?
                String::class -> getStringOrNull(json, "date") as String?
                Boolean::class -> getBooleanOrNull(json, "date") as String?
                Long::class -> getLongOrNull(json, "date") as String?
                Double::class -> getDoubleOrNull(json, "date") as String?
                List::class -> {
                    val type = object : TypeReference<String>() {}.type
                    var c: Class<*>? = null
                    c = if (type is ParameterizedType) {
                        val arr = type.actualTypeArguments
                        Class.forName(arr.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    val jsonArray = getJSONArrayOrNull(json, "date")
                    when {
                        c?.name!!.contains("Int") -> jsonArray?.toList<Int>() as String?
                        c.name.contains("String") -> jsonArray?.toList<String>() as String?
                        else -> jsonArray?.toList<Any>()?.map { it1 -> c!!.constructors.last().newInstance(it1) } as String?
                    }
                }
                JSONObject::class -> getJSONOrNull(json, "date") as String?
                JSONArray::class -> getJSONArrayOrNull(json, "date") as String?
                else -> {
                    val j = getJSONOrNull(json, "date")
                    if (String::class.java.superclass == Model::class.java && j != null) {
                        (String::class.java.constructors.last().newInstance(j) as String?)
                    } else {
                        (json.get("date") as? String)
                    }
                }
            }

        } catch (e: Exception) {
            // Any exception from the helper or the cast is printed, and date stays null while
            // construction goes on.
            e.printStackTrace()
            null
        }

        // "journey_count" is only read when "count" is absent
        if (!json.has("count")) {
            // With {"journey_count": 7} and no "count", count becomes 7; with neither key it
            // becomes null.
            count = if (json.has("journey_count")) try {
                when (Int::class) {
                    // The subject is fixed to Int::class, so this branch reads the value through
                    // getIntOrNull.
                    Int::class -> getIntOrNull(json, "journey_count") as Int?
                    String::class -> getStringOrNull(json, "journey_count") as Int?
                    Boolean::class -> getBooleanOrNull(json, "journey_count") as Int?
                    Long::class -> getLongOrNull(json, "journey_count") as Int?
                    Double::class -> getDoubleOrNull(json, "journey_count") as Int?
                    List::class -> {
                        val type = object : TypeReference<Int>() {}.type
                        var c: Class<*>? = null
                        c = if (type is ParameterizedType) {
                            val arr = type.actualTypeArguments
                            Class.forName(arr.first().toString().replace("? extends ", ""))
                        } else {
                            null
                        }
                        val jsonArray = getJSONArrayOrNull(json, "journey_count")
                        when {
                            c?.name!!.contains("Int") -> jsonArray?.toList<Int>() as Int?
                            c.name.contains("String") -> jsonArray?.toList<String>() as Int?
                            else -> jsonArray?.toList<Any>()?.map { it -> c!!.constructors.last().newInstance(it) } as Int?
                        }
                    }
                    JSONObject::class -> getJSONOrNull(json, "journey_count") as Int?
                    JSONArray::class -> getJSONArrayOrNull(json, "journey_count") as Int?
                    else -> {
                        val j = getJSONOrNull(json, "journey_count")
                        if (Int::class.javaObjectType.superclass == Model::class.java && j != null) {
                            (Int::class.javaObjectType.constructors.last().newInstance(j) as Int?)
                        } else {
                            (json.get("journey_count") as? Int)
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed read leaves count null instead of aborting the constructor.
                e.printStackTrace()
                null
            }
            else
                null
        } else {
            count = if (json.has("count")) try {
                when (Int::class) {
                    // "count" wins whenever it is present: {"count": 3, "journey_count": 7} gives
                    // count 3, and "journey_count" is never looked at.
                    Int::class -> getIntOrNull(json, "count") as Int?
                    String::class -> getStringOrNull(json, "count") as Int?
                    Boolean::class -> getBooleanOrNull(json, "count") as Int?
                    Long::class -> getLongOrNull(json, "count") as Int?
                    Double::class -> getDoubleOrNull(json, "count") as Int?
                    List::class -> {
                        val type = object : TypeReference<Int>() {}.type
                        var c: Class<*>? = null
                        c = if (type is ParameterizedType) {
                            val arr = type.actualTypeArguments
                            Class.forName(arr.first().toString().replace("? extends ", ""))
                        } else {
                            null
                        }
                        val jsonArray = getJSONArrayOrNull(json, "count")
                        when {
                            c?.name!!.contains("Int") -> jsonArray?.toList<Int>() as Int?
                            c.name.contains("String") -> jsonArray?.toList<String>() as Int?
                            else -> jsonArray?.toList<Any>()?.map { it -> c.constructors.last().newInstance(it) } as Int?
                        }
                    }
                    JSONObject::class -> getJSONOrNull(json, "count") as Int?
                    JSONArray::class -> getJSONArrayOrNull(json, "count") as Int?
                    else -> {
                        val j = getJSONOrNull(json, "count")
                        if (Int::class.javaObjectType.superclass == Model::class.java && j != null) {
                            (Int::class.javaObjectType.constructors.last().newInstance(j) as Int?)
                        } else {
                            (json.get("count") as? Int)
                        }
                    }
                }
            } catch (e: Exception) {
                // As in the other branch, an exception is printed and count becomes null.
                e.printStackTrace()
                null
            }
            else
                null
        }





    }







    /**
     * Always returns null, so this model has no JSON form of its own to send back.
     */
    override fun toJSON(): JSONObject? {
        return null
    }

}
