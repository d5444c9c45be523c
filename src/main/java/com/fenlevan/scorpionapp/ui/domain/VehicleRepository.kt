/*
 * Wraps the vehicle endpoints of the v1 API for the UI layer. Each public method builds its
 * parameters, sends one request through Injector.instance.apiManager and passes results to the
 * caller's success or error callback. Response bodies are turned into models by the private
 * valueOf extension, which reads typed values from the response's data object. getVehicles serves
 * the list from VehiclesLocalDataSource while it reports a valid cache. getVehicle can reuse that
 * list and falls back to a per-id request.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.Coupon
import com.fenlevan.scorpionapp.data.models.Immobiliser
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.toList
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.token.TokenLifecycleHandler

import java.lang.reflect.ParameterizedType

import org.json.JSONArray
import org.json.JSONObject

object VehicleRepository : TokenLifecycleHandler {

    // Reads the value under key as T; models are built from their JSON object,
    // lists of models from their JSON array.
    private inline fun <reified T : Any> JSONObject?.valueOf(key: String): T? {
        // Stays null when the receiver is null, the key is absent or any conversion throws, so
        // callers get null instead of an exception.
        var value: T? = null
        if (this != null && has(key)) {
            try {
                // Branches on the reified class. Int::class matches only when T is Int itself, so
                // each branch returns the matching typed getter's result.
                value = when (T::class) {
                    Int::class -> getIntOrNull(key) as T?
                    String::class -> getStringOrNull(key) as T?
                    Boolean::class -> getBooleanOrNull(key) as T?
                    Long::class -> getLongOrNull(key) as T?
                    Double::class -> getDoubleOrNull(key) as T?
                    List::class -> {
                        // The anonymous subclass lets the code read T together with its type
                        // argument, for example List<Coupon>. T::class alone gives only List.
                        val type = object : TypeReference<T>() {}.type
                        val c = if (type is ParameterizedType) {
                            // Removes the wildcard prefix, so "? extends
                            // com.fenlevan.scorpionapp.data.models.Coupon" becomes a class name
                            // that Class.forName can load.
                            Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                        } else null
                        // If T had no type argument, c is null here and the resulting exception is
                        // caught below, so the method returns null.
                        c!!
                        val array = getJSONArrayOrNull(key)
                        when {
                            // Picks the element type by a substring of the class name. Any other
                            // class is built by passing each array element, as a JSONObject, to
                            // that class's last public constructor.
                            c.name.contains("Int") -> array?.toList<Int>() as T?
                            c.name.contains("String") -> array?.toList<String>() as T?
                            else -> array?.toList<JSONObject>()?.map { c.constructors.last().newInstance(it) } as T?
                        }
                    }
                    // Raw JSON values are returned as they are, with no model conversion.
                    JSONObject::class -> getJSONOrNull(key) as T?
                    JSONArray::class -> getJSONArrayOrNull(key) as T?
                    else -> {
                        // Only a class whose direct superclass is Model is built from the JSON
                        // object. Anything else, or a missing object, falls back to a plain cast
                        // of get(key), and a type mismatch there gives null.
                        val json = getJSONOrNull(key)
                        if (T::class.java.superclass == Model::class.java && json != null) {
                            T::class.java.constructors.last().newInstance(json) as T?
                        } else {
                            get(key) as? T
                        }
                    }
                }
            } catch (e: Exception) {
                // The error is only printed; value keeps null, so the caller's success handler
                // usually skips its callback.
                e.printStackTrace()
            }
        }
        return value
    }

    fun getVehicles(
        success: ((List<Vehicle>) -> Unit),
        error: ((APIError) -> Unit)?
    ) {
        // On a cache hit no request is made and success runs at once, inside this call.
        if (VehiclesLocalDataSource.isCached(Injector.instance.settings)) {
            success.invoke(VehiclesLocalDataSource.list)
        } else {
            // The limit goes as a string. 100000 asks for up to that many vehicles in one
            // response. The list is cached and broadcast before success runs.
            Injector.instance.apiManager.request(
                isAPIV1 = true,
                method = APIRequestMethod.GET,
                path = "v1/vehicles",
                params = mapOf(
                    "limit" to 100000.toString()
                ),
                success = GetVehiclesSuccess({ success.invoke(it as List<Vehicle>) }, error),
                error = GetVehiclesError(error)
            )
        }
    }

    /**
     * With cached true, the list from getVehicles is searched by id, and a missing id triggers a
     * direct request. That retry passes false, so it recurses at most once.
     */
    fun getVehicle(
        id: Int,
        cached: Boolean,
        success: ((Vehicle) -> Unit),
        error: ((APIError) -> Unit)?
    ) {
        if (cached) {
            // Receives either the cached list or the freshly loaded one, since getVehicles decides
            // which.
            val cachedVehicleCallback: ((List<Vehicle>) -> Unit) = { vehicles ->
                val vehicle = vehicles.firstOrNull { it.id == id }
                if (vehicle != null) success.invoke(vehicle) else getVehicle(id, false, success, error)
            }
            getVehicles(cachedVehicleCallback, error)
        } else Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.GET,
            path = "v1/vehicles/$id",
            success = { it.data.valueOf<Vehicle>("vehicle")?.let(success) },
            error = error
        )
    }

    /**
     * Sends the G-sense setting as its value's string form, together with the G-sense number, to
     * the vehicle's gsense resource. Success receives nothing from the response.
     */
    fun updateGSense(
        vehicle: Vehicle,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {
        val params: JSONObject = jsonOf(
            "g_sense" to vehicle.gSense.value.toString(),
            "g_sense_number" to vehicle.gSenseNumber
        )

        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}/gsense",
            params = params,
            success = { success?.invoke() },
            error = error
        )
    }

    /**
     * Posts the text as a new note under the given vehicle id. The response body is ignored.
     */
    fun createNote(
        text: String,
        vehicleId: Int,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {
        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.POST,
            path = "v1/vehicles/$vehicleId/notes",
            params = jsonOf("note" to text),
            success = { success?.invoke() },
            error = error
        )
    }

    /**
     * Sends only the odometer field in a PUT to the vehicle resource. updateBattery,
     * updateZeroSpeed and updatePrivacyMode use the same path, each with its own single field.
     */
    fun updateOdometer(
        vehicle: Vehicle,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {
        val params: JSONObject = jsonOf("odometer" to vehicle.odometer)

        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}",
            params = params,
            success = { success?.invoke() },
            error = error
        )
    }

    fun updateBattery(
        vehicle: Vehicle,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {
        // Sends the battery type's string form, read through a safe call on the nullable
        // batteryType.
        val params: JSONObject = jsonOf("battery_type" to vehicle.batteryType?.string)

        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}",
            params = params,
            success = { success?.invoke() },
            error = error
        )
    }

    /**
     * Sends an "ewm" command carrying the enabled status and SMS number. Success gets the vehicle
     * as returned by the server, not the one passed in.
     */
    fun updateEWM(
        vehicle: Vehicle,
        success: (Vehicle) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        val params: JSONObject = jsonOf(
            "type" to "ewm",
            "status" to vehicle.eWMEnabled.value,
            "sms_number" to vehicle.eWMSMSNumber
        )

        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}/command",
            params = params,
            success = { it.data.valueOf<Vehicle>("vehicle")?.let(success) },
            error = error
        )
    }

    fun updateZeroSpeed(
        vehicle: Vehicle,
        success: ((Vehicle) -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {
        // Success is optional here. The parsed vehicle is delivered only when a callback was
        // given.
        val params: JSONObject = jsonOf("zero_speed_mode_enabled" to vehicle.zeroSpeedMode)

        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}",
            params = params,
            success = { it.data.valueOf<Vehicle>("vehicle")?.let { vehicle -> success?.invoke(vehicle) } },
            error = error
        )
    }

    fun updatePrivacyMode(
        vehicle: Vehicle,
        success: ((Vehicle) -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {
        val params: JSONObject = jsonOf("privacy_mode_enabled" to vehicle.privacyMode)

        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}",
            params = params,
            success = { it.data.valueOf<Vehicle>("vehicle")?.let { vehicle -> success?.invoke(vehicle) } },
            error = error
        )
    }

    /**
     * Sends the cancel command for type "ewm". The !! below requires the response to carry a
     * parsable vehicle.
     */
    fun cancelEWM(
        vehicle: Vehicle,
        success: (Vehicle) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}/command/cancel",
            params = jsonOf("type" to "ewm"),
            success = { r ->
                val vehicleStopped: Vehicle? = r.data.valueOf("vehicle")

                success.invoke(vehicleStopped!!)
            },
            error = error
        )
    }

    /**
     * Builds keys from the mode name. For example, activateMode "garage" with start 1000 and end
     * 2000 gives garage_mode_begin 1000 and garage_mode_end 2000, and deactivateMode "transport"
     * adds clear_transport_mode true.
     */
    fun updateModes(
        vehicle: Vehicle,
        activateMode: String?,
        start: Long?,
        end: Long?,
        deactivateMode: String? = null,
        success: (Vehicle) -> Unit,
        error: ((APIError) -> Unit)?
    ) {

        // If both modes are null, an empty object is sent.
        val params = JSONObject()
        activateMode?.let {
            // A null start or end leaves its key out, because JSONObject.put with a null value
            // removes the mapping.
            params.put("${it}_mode_begin", start)
            params.put("${it}_mode_end", end)
        }

        deactivateMode?.let {
            params.put("clear_${deactivateMode}_mode", true)
        }

        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}/modes",
            params = params,
            success = { it.data.valueOf<Vehicle>("vehicle")?.let(success) },
            error = error
        )
    }

    /**
     * Clears garage and transport mode together in one request, using the same endpoint as
     * updateModes.
     */
    fun deactivateModes(
        vehicle: Vehicle,
        success: (Vehicle) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        val params = jsonOf(
            "clear_garage_mode" to true,
            "clear_transport_mode" to true
        )

        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}/modes",
            params = params,
            success = { it.data.valueOf<Vehicle>("vehicle")?.let(success) },
            error = error
        )
    }

    /**
     * Sends the start and end of the no-alerts period as given. Success gets the updated vehicle
     * from the response.
     */
    fun enableNoAlerts(
        vehicle: Vehicle,
        start: Long?,
        end: Long?,
        success: ((Vehicle) -> Unit),
        error: ((APIError) -> Unit)?
    ) {
        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}/no-alerts/enable",
            params = jsonOf("start" to start, "end" to end),
            success = { it.data.valueOf<Vehicle>("vehicle")?.let(success) },
            error = error
        )
    }

    /**
     * Sends no parameters. The path alone selects the action.
     */
    fun disableNoAlerts(
        vehicle: Vehicle,
        success: ((Vehicle) -> Unit),
        error: ((APIError) -> Unit)?
    ) {
        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}/no-alerts/disable",
            success = { it.data.valueOf<Vehicle>("vehicle")?.let(success) },
            error = error
        )
    }

    /**
     * A missing or unparsable "coupons" array becomes an empty list, so success is always called
     * when the request succeeds.
     */
    fun getCoupons(
        vehicle: Vehicle,
        success: (List<Coupon>) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.GET,
            path = "v1/vehicles/${vehicle.id}/coupons",
            success = { success.invoke(it.data.valueOf<List<Coupon>>("coupons") ?: listOf()) },
            error = error
        )
    }

    /**
     * The !! makes success depend on the response holding a parsable "immobiliser" object.
     */
    fun getImmobiliserState(
        vehicle: Vehicle,
        success: (Immobiliser) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.GET,
            path = "v1/vehicles/${vehicle.id}/immobiliser/state",
            success = { success.invoke(it.data.valueOf<Immobiliser>("immobiliser")!!) },
            error = error
        )
    }

    /**
     * Sends the requested state as a boolean. Success ignores the response body.
     */
    fun setImmobiliserState(
        vehicle: Vehicle,
        state: Boolean,
        success: () -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/vehicles/${vehicle.id}/immobiliser/state",
            params = jsonOf("state" to state),
            success = { success.invoke() },
            error = error
        )
    }
}
