/*
 * Turns a JSON API reply into typed fields. A private generic reader picks a parsing path from the
 * reified target type: the OrNull helpers, list element conversion, or building a Model subclass
 * from a nested object. APIResponse's init block uses this reader to fill the status code,
 * description, error and auth fields. Each read prints and swallows exceptions as null, and the
 * whole input object is kept as data.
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

/**
 * Reads [key] as [T]: primitives and JSON types directly, lists element by element,
 * and [Model] subclasses through their last public constructor.
 */
private inline fun <reified T> JSONObject.getValueOrNull(key: String): T? {
    return when (T::class) {
        Int::class -> getIntOrNull(key) as T?
        String::class -> getStringOrNull(key) as T?
        Boolean::class -> getBooleanOrNull(key) as T?
        Long::class -> getLongOrNull(key) as T?
        Double::class -> getDoubleOrNull(key) as T?
        List::class -> {
            // The anonymous TypeReference subclass keeps the full generic type, such as
            // List<Auth>, which T::class alone reduces to plain List.
            val type = object : TypeReference<T>() {}.type
            val c = if (type is ParameterizedType) {
                // Kotlin's List<out E> shows up here as "? extends X", so that prefix is stripped
                // to get a class name that Class.forName can load.
                Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
            } else {
                null
            }
            val array = getJSONArrayOrNull(key)
            if (c!!.name.contains("Int")) {
                array?.toList() as T?
            } else if (c.name.contains("String")) {
                array?.toList() as T?
            } else {
                // Elements of any other class are treated as JSON objects and passed to the last
                // constructor of that element class.
                array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
            }
        }
        JSONObject::class -> getJSONOrNull(key) as T?
        JSONArray::class -> getJSONArrayOrNull(key) as T?
        else -> {
            val obj = getJSONOrNull(key)
            // Only direct subclasses of Model are built here; deeper subclasses fall through to
            // the plain cast below.
            if (T::class.java.superclass == Model::class.java && obj != null) {
                T::class.java.constructors.last().newInstance(obj) as T?
            } else {
                get(key) as? T
            }
        }
    }
}

class APIResponse(json: JSONObject): Model(json) {
    var statusCode: Int = 0
    var statusDesc: String? = null
    var error: String? = null
    var auth: Auth? = null
    var data: JSONObject

    init {
        // A missing, unreadable or null status becomes 0.
        statusCode = (if (!json.has("status")) null else try {
            json.getValueOrNull<Int>("status")
        } catch (ejs: Exception) {
            ejs.printStackTrace()
            null
        }) ?: 0

        statusDesc = if (!json.has("status_desc")) null else try {
            json.getValueOrNull<String>("status_desc")
        } catch (ejs: Exception) {
            ejs.printStackTrace()
            null
        }

        if (json.has("errors")) {
            val errors = try {
                json.getValueOrNull<JSONArray>("errors")
            } catch (ejs: Exception) {
                ejs.printStackTrace()
                null
            }!!
            if (errors.length() > 0) {
                // Only the first entry of the array is kept.
                error = errors.getString(0)
            }
        }
        // When present, error replaces the value taken from errors.
        if (json.has("error")) {
            error = try {
                json.getValueOrNull<String>("error")
            } catch (ejs: Exception) {
                ejs.printStackTrace()
                null
            }
        }
        // Running after the error block means a non-empty errors array wins when both keys exist.
        if (json.has("errors")) {
            val errorList = json.getJSONArray("errors")
            if (errorList.length() > 0) {
                // toString also accepts entries that are not strings, so an object entry becomes
                // its JSON text.
                error = errorList.get(0).toString()
            }
        }
        if (json.has("auth")) {
            auth = if (!json.has("auth")) null else try {
                json.getValueOrNull<Auth>("auth")
            } catch (ejs: Exception) {
                ejs.printStackTrace()
                null
            }
        }

        // data holds the entire response object, not a nested data key.
        data = json
    }

    override fun toJSON(): JSONObject? {
        return null
    }
}
