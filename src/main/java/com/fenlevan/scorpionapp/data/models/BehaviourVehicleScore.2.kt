package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import org.json.JSONObject

class BehaviourVehicleScore : Model() {

    var vehicleId: Int? = null
    var registration: String? = null
    var alias: String? = null
    var driverId: Int? = null
    var driverName: String? = null
    var score: Double? = null
    var accelerationScore: Double? = null
    var decelerationScore: Double? = null
    var groups: List<String>? = null

    var maxTopSpeed: Double? = null
    var longestIdle: Int? = null
    var totalIdle: Int? = null
    var journeyCount: Int? = null
    var totalDistance: Double? = null
    var journeyTotalDuration: Long? = null

    var accelerationBand1: Int? = null
    var accelerationBand2: Int? = null
    var accelerationBand3: Int? = null
    var accelerationBand4: Int? = null
    var accelerationBand5: Int? = null

    var decelerationBand1: Int? = null
    var decelerationBand2: Int? = null
    var decelerationBand3: Int? = null
    var decelerationBand4: Int? = null
    var decelerationBand5: Int? = null

    var idlingBand1: Int? = null
    var idlingBand2: Int? = null
    var idlingBand3: Int? = null
    var idlingBand4: Int? = null
    var idlingBand5: Int? = null

    /** True when this score's vehicle is one of the group's vehicles. */
    fun belongsTo(group: VehicleGroup): Boolean {
        // A group with no vehicle list never matches.
        group.vehicles ?: return false
        return group.vehicles!!.firstOrNull { it.id == vehicleId } != null
    }

    /**
     * Each call rebuilds the list from the current band fields, so later changes to a band show
     * up. An unset band counts as 0, so the list always holds five entries in band order.
     */
    var accelerationBands: () -> List<Int> = {
        listOf(
            accelerationBand1 ?: 0,
            accelerationBand2 ?: 0,
            accelerationBand3 ?: 0,
            accelerationBand4 ?: 0,
            accelerationBand5 ?: 0
        )
    }

    /**
     * Same rule as accelerationBands: five entries, with unset bands read as 0.
     */
    var decelerationBands: () -> List<Int> = {
        listOf(
            decelerationBand1 ?: 0,
            decelerationBand2 ?: 0,
            decelerationBand3 ?: 0,
            decelerationBand4 ?: 0,
            decelerationBand5 ?: 0
        )
    }

    /**
     * Same rule as accelerationBands: five entries, with unset bands read as 0.
     */
    var idlingBands: () -> List<Int> = {
        listOf(
            idlingBand1 ?: 0, idlingBand2 ?: 0, idlingBand3 ?: 0, idlingBand4 ?: 0, idlingBand5 ?: 0
        )
    }

    override fun toJSON(): JSONObject? {
        return null
    }

}
