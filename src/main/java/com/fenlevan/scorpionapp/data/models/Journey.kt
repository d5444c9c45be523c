/*
 * Journey holds one trip's figures and converts them from and to a JSONObject. The constructor
 * hands the object to the Model base and then reads each field with valueOf. toJSON writes the
 * same keys back with jsonOf. The nested vehicle is written through its own toJSON, and the
 * positions become a JSONArray.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONArray
import org.json.JSONObject

class Journey: Model {
    /**
     * These defaults, and those below, are replaced by whatever valueOf returns once the
     * JSONObject constructor runs.
     */
    var vehicleId: Int = 0
    var customerId: Int = 0
    var driverId: Int? = 0
    var startTime: Long? = 0
    var endTime: Long? = 0
    var startLat: Double? = 0.0
    var endLat: Double? = 0.0
    var startLng: Double? = 0.0
    var endLng: Double? = 0.0
    var startAddress: String? = null
    var endAddress: String? = null
    var averageSpeed: Double? = 0.0
    var topSpeed: Double? = 0.0
    var totalIdleTime: Long? = 0
    var longestIdleTime: Long? = 0
    var distance: Double? = 0.0
    var auxCount: Int? = 0
    var vehicle: Vehicle? = null
    var positions: List<VehiclePosition>? = null
    var fuelUsedLitres: Double? = null
    var co2: Double? = null
    var totalCost: Double? = null
    var totalIdleCost: Double? = null

    constructor(json: JSONObject): super(json) {
        // The `!!` makes construction throw a NullPointerException when valueOf gives null for
        // vehicle_id or customer_id, so both keys are required.
        vehicleId = json.valueOf<Int>("vehicle_id")!!
        customerId = json.valueOf<Int>("customer_id")!!
        driverId = json.valueOf("driver_id")
        startTime = json.valueOf("start_time")
        endTime = json.valueOf("end_time")
        startLat = json.valueOf("start_lat")
        endLat = json.valueOf("end_lat")
        startLng = json.valueOf("start_lng")
        endLng = json.valueOf("end_lng")
        startAddress = json.valueOf("start_address")
        endAddress = json.valueOf("end_address")
        averageSpeed = json.valueOf("average_speed")
        topSpeed = json.valueOf("top_speed")
        totalIdleTime = json.valueOf("total_idle_time")
        longestIdleTime = json.valueOf("longest_idle_time")
        distance = json.valueOf("distance")
        auxCount = json.valueOf("auxCount")
        // The nested Vehicle and the positions list are read through valueOf's generic type, not
        // through their own constructors here.
        vehicle = json.valueOf("vehicle")
        positions = json.valueOf("positions")
        fuelUsedLitres = json.valueOf("fuel_used_litres")
        co2 = json.valueOf("co2")
        // The JSON keys differ from the property names: totalCost maps to total_price and
        // totalIdleCost to idle_price, and toJSON uses the same pairs.
        totalCost = json.valueOf("total_price")
        totalIdleCost = json.valueOf("idle_price")
    }

    override fun toJSON(): JSONObject {
        return jsonOf(
            "vehicle_id" to vehicleId,
            "customer_id" to customerId,
            "driver_id" to driverId,
            "start_time" to startTime,
            "end_time" to endTime,
            "start_lat" to startLat,
            "end_lat" to endLat,
            "start_lng" to startLng,
            "end_lng" to endLng,
            "start_address" to startAddress,
            "end_address" to endAddress,
            "average_speed" to averageSpeed,
            "top_speed" to topSpeed,
            "total_idle_time" to totalIdleTime,
            "longest_idle_time" to longestIdleTime,
            "distance" to distance,
            "auxCount" to auxCount,
            "vehicle" to vehicle?.toJSON(),
            "fuel_used_litres" to fuelUsedLitres,
            "co2" to co2,
            "total_price" to totalCost,
            "idle_price" to totalIdleCost,
            "positions" to run {
                // A JSONArray is always written, so null positions produce an empty array rather
                // than a missing or null entry.
                val array = JSONArray()

                positions?.let {
                    // If one position's toJSON throws, the loop stops and the exception is printed
                    // and swallowed. The array keeps only the positions added before the failure.
                    try {
                        for (vp in it) {
                            array.put(vp.toJSON())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                array
            }
        )
    }
}
