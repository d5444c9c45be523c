/*
 * Holds one vehicle position record read from a JSONObject as mutable properties, and toJSON
 * writes them back under the same keys. Compass direction and motion status are recomputed on each
 * read from bearing, speed, ignition and engine, so editing those properties changes the derived
 * values. All keys are read once, at construction.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class VehiclePosition(json: JSONObject) : Model(json) {

    /**
     * Fields read with !! throw NullPointerException during construction when valueOf yields null
     * for their key, while nullable fields simply stay null.
     */
    var vehicleId: Int = json.valueOf("vehicle_id")!!
    var customerId: Int = json.valueOf("customer_id")!!
    var timestamp: Long? = json.valueOf("timestamp")
    var driverId: Int? = json.valueOf("driver_id")
    var healthCheckId: Int = json.valueOf("health_check_id")!!
    var state: String? = json.valueOf("state")
    var gpsType: Int = json.valueOf("gps_type")!!
    var gpsSatellites: Int = json.valueOf("gps_satellites")!!
    var lat: Double = json.valueOf("lat")!!
    var lng: Double = json.valueOf("lng")!!
    var accuracy: Int = json.valueOf("accuracy")!!
    var speed: Double = json.valueOf("speed")!!
    /**
     * Unlike the other non-null fields, a null ignition value falls back to false instead of
     * throwing, which makes status report PARKED when speed is below 1.
     */
    var ignition: Boolean = json.valueOf("ignition") ?: false
    var engine: Int = json.valueOf("engine")!!
    var cellData: String? = json.valueOf("cell_data")
    var hdop: Double = json.valueOf("hdop")!!
    var bearing: Int = json.valueOf("bearing")!!
    var address: String? = json.valueOf("address")
    var aux0Value: Int? = json.valueOf("aux_0_value")
    var aux1Value: Int? = json.valueOf("aux_1_value")
    var aux2Value: Int? = json.valueOf("aux_2_value")
    var aux3Value: Int? = json.valueOf("aux_3_value")

    enum class VehicleDirection {
        N, NNE, NE, ENE, E, ESE, SE, SSE, S, SSW, SW, WSW, W, WNW, NW, NNW
    }

    enum class VehicleStatus {
        MOVING, IGNITION, IDLE, PARKED
    }

    val direction: VehicleDirection
        get() {
            val directions = VehicleDirection.values()
            // Each of the 16 points spans 22.5 degrees centred on it, e.g. (90 + 11.25) / 22.5 = 4 gives E.
            // Bearings 349 and up give 16, past the last entry, so they wrap to N.
            val index = ((bearing + 11.25) / 22.5).toInt()
            return directions[if (index < directions.size) index else 0]
        }

    val status: VehicleStatus
        get() {
            // Checks run in order: speed of 1 or more is MOVING whatever the ignition; otherwise
            // ignition off is PARKED, engine equal to 1 is IDLE, and anything else is IGNITION.
            // For example, speed 0.5, ignition true and engine 0 give IGNITION.
            return if (!(speed < 1)) VehicleStatus.MOVING
            else if (!ignition) VehicleStatus.PARKED
            else if (engine == 1) VehicleStatus.IDLE
            else VehicleStatus.IGNITION

        }

    /**
     * Uses exactly the keys the constructor reads, so its output carries every field back.
     */
    override fun toJSON() = jsonOf(
            "vehicle_id" to vehicleId,
            "customer_id" to customerId,
            "timestamp" to timestamp,
            "driver_id" to driverId,
            "health_check_id" to healthCheckId,
            "state" to state,
            "gps_type" to gpsType,
            "gps_satellites" to gpsSatellites,
            "lat" to lat,
            "lng" to lng,
            "accuracy" to accuracy,
            "speed" to speed,
            "ignition" to ignition,
            "engine" to engine,
            "cell_data" to cellData,
            "hdop" to hdop,
            "bearing" to bearing,
            "address" to address,
            "aux_0_value" to aux0Value,
            "aux_1_value" to aux1Value,
            "aux_2_value" to aux2Value,
            "aux_3_value" to aux3Value
    )
}
