package com.fenlevan.melratec.crashdetection.extensions

import org.json.JSONArray
import org.json.JSONObject

fun jsonOf(string: String) = JSONObject(string)

fun <V> jsonOf(vararg pairs: Pair<String, V>): JSONObject {
    val json = JSONObject()
    pairs.map {
        try {
            // A pair that put rejects is logged and left out, and the remaining pairs are still
            // added.
            json.put(it.first, it.second)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return json
}

fun <T> jsonOf(list: List<T>): JSONArray {
    val json = JSONArray()
    list.map {
        try {
            json.put(it)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return json
}

/**
 * Reads [name] as [T]; when reading fails, falls back to a default for that type.
 */
inline fun <reified T> JSONObject.valueOf(name: String): T? {
    val value = try {
        when (T::class) {
            Int::class -> getInt(name)
            String::class -> {
                val string = getString(name)
                // A JSON null read as a string comes back as the text "null". Here it is mapped to
                // an empty string.
                if (string != "null") string else ""
            }

            Boolean::class -> getBoolean(name)
            Long::class -> getLong(name)
            Double::class -> getDouble(name)
            // An object shaped like {"data": {...}} yields the inner object.
            JSONObject::class -> getJSONObject(name).unwrapObject()
            JSONArray::class -> get(name).let {
                when (it) {
                    is JSONArray -> it
                    is JSONObject -> it.unwrapArray()
                    else -> JSONArray()
                }
            }

            else -> get(name)
        }
    } catch (e: Exception) {
        // On failure, Int and Double fall back to 0 and 0.0, while String, Boolean and Long fall
        // back to null.
        when (T::class) {
            Int::class -> 0
            String::class -> null
            Boolean::class -> null
            Long::class -> null
            Double::class -> 0.0
            JSONObject::class -> JSONObject()
            JSONArray::class -> JSONArray()
            else -> get(name)
        }
    }
    return value as T?
}

/**
 * Returns the object wrapped under "data", or this object when there is no such key.
 */
fun JSONObject.unwrapObject(): JSONObject {
    if (!has("data")) return this

    return valueOf<JSONObject>("data")!!
}

/**
 * Returns the array wrapped under "data", or an empty array when there is no such key.
 */
fun JSONObject.unwrapArray(): JSONArray {
    var result: JSONArray? = null

    if (has("data")) {
        result = valueOf<JSONArray>("data")!!
    } else {
        result = JSONArray()
    }

    return result!!
}
