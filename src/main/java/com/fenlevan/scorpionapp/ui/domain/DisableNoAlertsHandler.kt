/*
 * Parses the "vehicle" entry of an API response into a Vehicle, stores it in the local vehicle
 * cache when caching is on, and then hands it to the success callback. invoke does the parsing,
 * the cache write and the callback in that order, inside a single call. The cache and its settings
 * come from the Injector singleton. A response without a usable vehicle makes invoke throw before
 * the cache or the callback are touched.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.fenlevan.scorpionapp.ui.Injector
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

internal class DisableNoAlertsHandler(
val success: (Vehicle) -> Unit
) : (APIResponse) -> Unit {

    override fun invoke(it: APIResponse) {
        val data = it.data

        // Both a null data object and an absent key produce null, which later fails at res!!.
        val res = if (data != null && data.has("vehicle")) {
            try {
                val kClass: KClass<*> = Vehicle::class
                if (kClass == Int::class) {
                    data.getIntOrNull("vehicle") as Vehicle?
                } else if (kClass == String::class) {
                    data.getStringOrNull("vehicle") as Vehicle?
                } else if (kClass == Boolean::class) {
                    data.getBooleanOrNull("vehicle") as Vehicle?
                } else if (kClass == Long::class) {
                    data.getLongOrNull("vehicle") as Vehicle?
                } else if (kClass == Double::class) {
                    data.getDoubleOrNull("vehicle") as Vehicle?
                } else if (kClass == List::class) {
                    // Reading the type through an anonymous TypeReference subclass keeps Vehicle's
                    // type argument at run time; a plain class is not a ParameterizedType and so
                    // ends in a NullPointerException.
                    val typeRef = object: TypeReference<Vehicle>(){}.type
                    val typeArg = if (typeRef is ParameterizedType) {
                        // A wildcard such as "? extends java.lang.Integer" is stripped to a plain
                        // class name so Class.forName can load it.
                        Class.forName(typeRef.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    val cls = typeArg ?: throw NullPointerException()
                    // The element class is matched by substring, so java.lang.Integer lands here
                    // because its name contains "Int".
                    if (cls.name.contains("Int")) {
                        data.getJSONArrayOrNull("vehicle")?.toList<Int>() as Vehicle?
                    } else if (cls.name.contains("String")) {
                        data.getJSONArrayOrNull("vehicle")?.toList<String>() as Vehicle?
                    } else {
                        (data.getJSONArrayOrNull("vehicle")?.toList<JSONObject>()
                                ?.map { cls.constructors.last().newInstance(it) }) as Vehicle?
                    }
                } else {
                    if (kClass == JSONObject::class) {
                        data.getJSONOrNull("vehicle") as Vehicle?
                    } else if (kClass == JSONArray::class) {
                        data.getJSONArrayOrNull("vehicle") as Vehicle?
                    } else {
                        val json = data.getJSONOrNull("vehicle")
                        // The constructor path runs only when Vehicle's direct superclass is Model
                        // and the entry parsed as a JSON object; the last public constructor gets
                        // that object. Otherwise the raw entry is cast with as?, giving null if it
                        // is not a Vehicle.
                        if (Vehicle::class.java.superclass == Model::class.java && json != null) {
                            Vehicle::class.java.constructors.last().newInstance(json) as Vehicle?
                        } else {
                            data["vehicle"] as? Vehicle
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure during conversion, including reflection errors, is printed and
                // becomes null.
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // A missing vehicle throws here, so neither the cache nor success ever sees null.
        val result = res!!
        // The cache is written only when isCached reports true for the current settings; otherwise
        // only success receives the vehicle.
        if (VehiclesLocalDataSource.isCached(Injector.getInstance().settings))
            // Done before success so the cache already holds the vehicle.
            VehiclesLocalDataSource.addObject(
                result,
                Injector.getInstance().settings
            )
        success(result)
    }
}
