/*
 * Reads the "vehicle" entry from an API response, turns it into a Vehicle, adds it to the local
 * vehicle cache when that cache is active, and calls success with it. invoke does all three steps
 * in that fixed order. The settings used by the cache come from the Injector singleton. When the
 * response holds no convertible vehicle, invoke throws before the cache or success are reached.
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

internal class EnableNoAlertsHandler(
val success: (Vehicle) -> Unit
) : (APIResponse) -> Unit {

    override fun invoke(it: APIResponse) {
        val data = it.data
        // A null data object or a missing key yields null here, and the res!! below then throws.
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
                    // The anonymous TypeReference subclass holds Vehicle as a readable type
                    // argument; if the type is not parameterized, the NullPointerException below
                    // is caught and becomes null.
                    val typeRef = object : TypeReference<Vehicle>() {}.type
                    val typeArg = if (typeRef is ParameterizedType) {
                        // The "? extends " prefix that a wildcard element type carries is removed
                        // so the remaining name can be loaded with Class.forName.
                        Class.forName(typeRef.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    val cls = typeArg ?: throw NullPointerException()
                    // This is a substring test on the class name: java.lang.Integer contains "Int"
                    // and is read as a list of Int.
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
                        // When Vehicle's direct superclass is Model and the entry is a JSON
                        // object, the last public constructor is called with it. In every other
                        // case the raw value is cast with as?, which gives null if the value is
                        // not a Vehicle.
                        if (Vehicle::class.java.superclass == Model::class.java && json != null) {
                            Vehicle::class.java.constructors.last().newInstance(json) as Vehicle?
                        } else {
                            data["vehicle"] as? Vehicle
                        }
                    }
                }
            } catch (e: Exception) {
                // Conversion errors of any kind are printed and collapse to null.
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // Throws when nothing was converted, so the cache write and success only handle a real
        // Vehicle.
        val result = res!!
        // isCached decides from the current settings whether the vehicle is stored; without a
        // cache, only success receives it.
        if (VehiclesLocalDataSource.isCached(Injector.getInstance().settings))
            // Runs before success so the cache is current when success runs.
            VehiclesLocalDataSource.addObject(
                result,
                Injector.getInstance().settings
            )
        success(result)
    }
}
