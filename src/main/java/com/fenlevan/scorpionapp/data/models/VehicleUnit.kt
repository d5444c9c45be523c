/*
 * Builds a vehicle unit from a JSON object and writes it back as JSON. The init block reads each
 * field through valueOf, which picks a reader by the reified type and builds nested Model objects
 * by reflection. toJSON writes the same snake_case keys that init reads.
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
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.toList
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

class VehicleUnit (json: JSONObject) : Model(json) {
    var id: Int

    var hardwareId: Int

    var appId: Int

    var type: String?

    var subscription: Subscription?

    init {
        // valueOf returns null for a missing or unreadable key, so these !! make construction
        // throw when an id field is absent.
        id = valueOf<Int>(json, "id")!!
        hardwareId = valueOf<Int>(json, "hardware_id")!!
        appId = valueOf<Int>(json, "app_id")!!
        type = valueOf<String>(json, "type")
        subscription = valueOf<Subscription>(json, "subscription")
    }

    /**
     * Reads [key] from [json] as [T]; lists of models and nested models are built through their
     * last public constructor. Returns null when the key is missing or reading fails.
     */
    private inline fun <reified T> valueOf(json: JSONObject, key: String): T? {
        // A present key with the wrong type also yields null, through the catch below.
        if (!json.has(key)) return null
        return try {
            when (T::class) {
                Int::class -> json.getIntOrNull(key) as T?
                String::class -> json.getStringOrNull(key) as T?
                Boolean::class -> json.getBooleanOrNull(key) as T?
                Long::class -> json.getLongOrNull(key) as T?
                Double::class -> json.getDoubleOrNull(key) as T?
                List::class -> {
                    // The element type comes from the generic argument that TypeReference
                    // captures, and a wildcard prefix such as "? extends " is stripped so that
                    // Class.forName gets a plain class name.
                    val type = object : TypeReference<T>() {}.type
                    val c = if (type is ParameterizedType) {
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    // A non-parameterized type leaves c null, so this throws into the catch and
                    // the result is null.
                    c!!
                    val array = json.getJSONArrayOrNull(key)
                    // This is a substring test: java.lang.Integer contains "Int", so Int lists are
                    // returned as they were read.
                    if (c.name.contains("Int")) {
                        array?.toList() as T?
                    } else if (c.name.contains("String")) {
                        array?.toList() as T?
                    } else {
                        // Any element that is not a JSONObject fails the cast, and the whole list
                        // becomes null.
                        array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
                    }
                }
                JSONObject::class -> json.getJSONOrNull(key) as T?
                JSONArray::class -> json.getJSONArrayOrNull(key) as T?
                else -> {
                    val obj = json.getJSONOrNull(key)
                    // Only direct subclasses of Model are built from the nested object; other
                    // types fall through to the plain cast.
                    if (T::class.java.superclass == Model::class.java && obj != null) {
                        T::class.java.constructors.last().newInstance(obj) as T?
                    } else {
                        // as? turns a type mismatch into null instead of an exception.
                        json.get(key) as? T
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The subscription is nested as its own JSON, or null when it is absent.
     */
    override fun toJSON(): JSONObject = jsonOf(
        "id" to id,
        "hardware_id" to hardwareId,
        "app_id" to appId,
        "type" to type,
        "subscription" to subscription?.toJSON()
    )

}
