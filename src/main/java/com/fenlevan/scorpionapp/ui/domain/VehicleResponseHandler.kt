/*
 * Parses the "vehicle" entry of an APIResponse into a Vehicle, stores it locally, announces the
 * change and then hands it to success. The parse is a try expression, so a missing key, an
 * unmatched value or any exception all end as a null result. A null result stops the handler
 * without any callback. The fixed KClass is Vehicle::class, so only the final else branch of the
 * dispatch applies.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

internal class VehicleResponseHandler(val success: (arg: Vehicle) -> Unit) : (APIResponse) -> Unit {

    override fun invoke(it: APIResponse) {

        val data = it.data
        // The catch makes result null instead of letting the exception escape. A failed parse
        // therefore shows only as the printed stack trace, since there is no error callback.
        val result: Vehicle?=try {

            if (data == null || !data.has("vehicle")) {
                null
            } else {
                // Single vehicle request
                val kClass: KClass<*> = Vehicle::class
                when (kClass) {
                    Int::class -> data.getIntOrNull("vehicle") as Vehicle?
                    String::class -> data.getStringOrNull("vehicle") as Vehicle?
                    Boolean::class -> data.getBooleanOrNull("vehicle") as Vehicle?
                    Long::class -> data.getLongOrNull("vehicle") as Vehicle?
                    Double::class -> data.getDoubleOrNull("vehicle") as Vehicle?
                    List::class -> {
                        val type = VehicleTypeReference().type
                        val cls = (type as? ParameterizedType)?.let { pt ->
                            Class.forName(pt.actualTypeArguments.first().toString().replace("? extends ", ""))
                        }!!
                        val json: JSONArray? = data.getJSONArrayOrNull("vehicle")
                        when {
                            cls.name.contains("Int") -> json?.toList<Int>() as Vehicle?
                            cls.name.contains("String") -> json?.toList<String>() as Vehicle?
                            else -> json?.toList<JSONObject>()?.map { json -> cls.constructors.last().newInstance(json) } as Vehicle?
                        }
                    }
                    JSONObject::class -> data.getJSONOrNull("vehicle") as Vehicle?
                    JSONArray::class -> data.getJSONArrayOrNull("vehicle") as Vehicle?

                    else -> {
                        // A Vehicle is constructed from the JSON object via its last public
                        // constructor only when its direct superclass is Model. Otherwise
                        // data["vehicle"] is cast with as?, which yields null for a non-Vehicle
                        // value rather than throwing.
                        val json = data.getJSONOrNull("vehicle")
                        when {
                            Vehicle::class.java.superclass == Model::class.java && json != null -> (Vehicle::class.java.constructors.last().newInstance(json) as? Vehicle)
                            else -> (data["vehicle"] as? Vehicle)
                        }
                    }

                }

            }

        }
        catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // A null result returns here, so nothing is cached, broadcast or passed to success. Caching
        // comes before the broadcast and success.
        if (result == null) return
        // These three calls sit outside the try, so an exception from storing or broadcasting
        // escapes invoke and success is not called.
        VehiclesLocalDataSource.addObject(result, Injector.instance.settings)
        App.instance.sendBroadcast("broadcast_vehicles")
        success(result)
    }

}
