/*
 * Reads values out of org.json objects without throwing. Each getter turns any exception into
 * null. The object and array getters can step into a nested "data" object to reach its payload.
 * The two-argument functions at the end pass straight to these extensions.
 */
package com.fenlevan.scorpionapp.data.util

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.getJSONOrNull(key: String, unwrap: Boolean = true): JSONObject? = try {
    val json = getJSONObject(key)

    // Unwrapping goes one level only, because the inner call passes false. If "data" holds
    // something other than an object, the whole call returns null, even though the key exists.
    if (unwrap.not()) json else {
        if (json.has("data")) {
            json.getJSONOrNull("data", false)
        } else json
    }
} catch (_: Exception) {
    null
}

fun JSONObject.getJSONArrayOrNull(key: String, unwrap: Boolean = true): JSONArray? = try {
    if (unwrap) {
        // An object without "data" gives null rather than the object, unlike getJSONOrNull. A bare
        // array is returned as it is.
        when (val json = get(key)) {
            is JSONObject -> if (json.has("data")) {
                json.getJSONArrayOrNull("data", false)
            } else null
            is JSONArray -> json
            else -> null
        }
    } else getJSONArray(key)
} catch (_: Exception) {
    null
}

fun <T> JSONArray.toList(): List<T> = ArrayList<T>().apply {
    // The cast is unchecked, so a wrong T fails later where an element is used, not here.
    for (i in 0 until length()) add(this@toList.get(i) as T)
}

/**
 * The raw elements, for calls that give no element type.
 */
@JvmName("toListOfAny")
fun JSONArray.toList(): List<Any?> = toList<Any?>()

fun JSONObject.getBooleanOrNull(key: String) = try {
    getBoolean(key)
} catch (_: Exception) {
    null
}

fun JSONObject.getStringOrNull(key: String) = try {
    getString(key).let {
        // A value whose text is "null" comes back as an empty string, not as null.
        if (it == "null") "" else it
    }
} catch (_: Exception) {
    null
}

fun JSONObject.getLongOrNull(key: String) = try {
    getLong(key)
} catch (_: Exception) {
    null
}

fun JSONObject.getDoubleOrNull(key: String) = try {
    getDouble(key)
} catch (_: Exception) {
    null
}

fun JSONObject.getIntOrNull(key: String) = try {
    getInt(key)
} catch (_: Exception) {
    null
}

/**
 * The two-argument forms that the models call, each handed on to the extension above (under
 * another JVM name where the extension's is the same).
 */
fun getJSONOrNull(json: JSONObject, key: String) = json.getJSONOrNull(key)
fun getJSONArrayOrNull(json: JSONObject, key: String) = json.getJSONArrayOrNull(key)
@JvmName("booleanOrNull") fun getBooleanOrNull(json: JSONObject, key: String) = json.getBooleanOrNull(key)
@JvmName("stringOrNull") fun getStringOrNull(json: JSONObject, key: String) = json.getStringOrNull(key)
@JvmName("longOrNull") fun getLongOrNull(json: JSONObject, key: String) = json.getLongOrNull(key)
@JvmName("doubleOrNull") fun getDoubleOrNull(json: JSONObject, key: String) = json.getDoubleOrNull(key)
@JvmName("intOrNull") fun getIntOrNull(json: JSONObject, key: String) = json.getIntOrNull(key)
