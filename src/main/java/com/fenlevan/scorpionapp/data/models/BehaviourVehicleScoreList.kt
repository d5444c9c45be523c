/*
 * Parses a JSON object into a list of BehaviourVehicleScore models plus a Meta block. The class
 * reads the "data" and "meta" keys once, at construction, through the private valueOf extension.
 * That extension picks a reader from the reified type: primitives and JSON types come straight
 * from the object, lists are built element by element, and Model subclasses are constructed
 * reflectively from nested objects.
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

class BehaviourVehicleScoreList(json: JSONObject) : Model(json) {
    /**
     * A missing "data" key gives null, and so does a present key that fails to parse, because
     * valueOf catches the failure.
     */
    var vehicleScores: List<BehaviourVehicleScore>? = if (json.has("data")) {
        json.valueOf<List<BehaviourVehicleScore>>("data")
    } else {
        null
    }

    var meta: Meta? = if (json.has("meta")) {
        json.valueOf<Meta>("meta")
    } else {
        null
    }

    override fun toJSON(): JSONObject? {
        return null
    }
}

/**
 * Reads [key] as [T]: primitives and JSON types directly, lists element by element
 * (building models through their last constructor), and [Model] subclasses from a nested object.
 * Any failure is logged and yields null.
 */
private inline fun <reified T> JSONObject.valueOf(key: String): T? {
    return try {
        when (T::class) {
            Int::class -> getIntOrNull(key) as T?
            String::class -> getStringOrNull(key) as T?
            Boolean::class -> getBooleanOrNull(key) as T?
            Long::class -> getLongOrNull(key) as T?
            Double::class -> getDoubleOrNull(key) as T?
            List::class -> {
                // The anonymous subclass keeps the full generic type, such as
                // List<BehaviourVehicleScore>, available at runtime.
                val type = object : TypeReference<T>() {}.type
                val c = if (type is ParameterizedType) {
                    // Kotlin's List is covariant, so the element type arrives as a wildcard like
                    // "? extends ...BehaviourVehicleScore"; stripping the prefix leaves a name
                    // Class.forName can load.
                    Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                } else {
                    null
                }
                val array = getJSONArrayOrNull(key)
                // Element classes whose names contain Int or String keep their raw values; any
                // other element must be a JSONObject and goes to the class's last constructor.
                if (c!!.name.contains("Int")) {
                    array?.toList() as T?
                } else if (c.name.contains("String")) {
                    array?.toList() as T?
                } else {
                    array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
                }
            }
            JSONObject::class -> getJSONOrNull(key) as T?
            JSONArray::class -> getJSONArrayOrNull(key) as T?
            else -> {
                val obj = getJSONOrNull(key)
                // Only direct subclasses of Model are built here; other types fall back to a cast
                // that yields null on mismatch.
                if (T::class.java.superclass == Model::class.java && obj != null) {
                    T::class.java.constructors.last().newInstance(obj) as T?
                } else {
                    get(key) as? T
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
