/*
 * Builds an Immobiliser from a JSON object by reading its two boolean flags through the private
 * readValue helper. readValue first checks that the key exists. It then dispatches on the reified
 * type: primitives go through the typed OrNull getters, and lists and nested models are built by
 * reflection from each class's last constructor. Any exception is printed and turned into null.
 * The constructor runs the Model constructor first and then requires both flags to be present.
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
 * Reads [key] as [T]: primitives and strings through the typed getters, lists element by element
 * (building model objects through their last constructor), and nested models from their JSON object.
 * Returns null when the key is missing or reading fails.
 */
private inline fun <reified T> JSONObject.readValue(key: String): T? {
    // A missing key returns null before any getter or reflection runs.
    if (!has(key)) return null
    return try {
        when (T::class) {
            Int::class -> getIntOrNull(key) as T?
            String::class -> getStringOrNull(key) as T?
            Boolean::class -> getBooleanOrNull(key) as T?
            Long::class -> getLongOrNull(key) as T?
            Double::class -> getDoubleOrNull(key) as T?
            List::class -> {
                // An anonymous subclass keeps T's full generic type, so its list element type can
                // be read at runtime.
                val type = object : TypeReference<T>() {}.type
                val c = if (type is ParameterizedType) {
                    // The wildcard prefix is stripped from the element type's text before the
                    // class is loaded by name.
                    Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                } else {
                    null
                }
                // When T carries no type argument, this throws; the catch below then turns the
                // failure into a null result.
                c!!
                val array = getJSONArrayOrNull(key)
                if (c.name.contains("Int")) {
                    array?.toList() as T?
                } else if (c.name.contains("String")) {
                    array?.toList() as T?
                } else {
                    // Each element must be a JSONObject, because it is passed to the element
                    // class's last constructor.
                    array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
                }
            }
            JSONObject::class -> getJSONOrNull(key) as T?
            JSONArray::class -> getJSONArrayOrNull(key) as T?
            else -> {
                val json = getJSONOrNull(key)
                // Only direct subclasses of Model are built from a nested object; any other type
                // falls back to a plain cast, which gives null on a mismatch.
                if (T::class.java.superclass == Model::class.java && json != null) {
                    T::class.java.constructors.last().newInstance(json) as T?
                } else {
                    get(key) as? T
                }
            }
        }
    } catch (e: Exception) {
        // Errors are only printed, so callers see nothing but a null result.
        e.printStackTrace()
        null
    }
}

class Immobiliser : Model {
    var state: Boolean = false

    var pendingCommand: Boolean = false


    /**
     * Model JSON [Constructor]
     */
    constructor(json: JSONObject) : super(json) {
        // Both keys are mandatory: a missing or non-boolean value makes readValue return null, and
        // the !! then throws.
        state = json.readValue<Boolean>("state")!!

        pendingCommand = json.readValue<Boolean>("pendingCommand")!!
    }

    /**
     * No serialised form is produced; callers get null.
     */
    override fun toJSON(): JSONObject? {
        return null
    }
}
