/*
 * Reads one journey's timing, distance, speed and score, and three sets of five severity bands,
 * from JSON. The acceleration and deceleration bands are flat keys numbered 1 to 5, while the
 * idling bands sit in a nested idling object. The three band properties hold functions that turn
 * each set into a five-entry list.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * One journey of a vehicle's driving behaviour, read only from JSON; toJSON returns null.
 */
class BehaviourVehicleJourney(json: JSONObject) : Model(json) {
    var startDate: Long? = json.valueOf("start_time")
    var endDate: Long? = json.valueOf("end_time")
    var distance: Double? = json.valueOf("distance")
    var duration: Long? = json.valueOf("duration")
    var longestIdle: Long? = json.valueOf("longest_idle_seconds")
    var maxTopSpeed: Double? = json.valueOf("max_top_speed")
    var score: Double? = json.valueOf("score")

    var accelerationBand1: Int? = json.valueOf("total_acc_severity_1")
    var accelerationBand2: Int? = json.valueOf("total_acc_severity_2")
    var accelerationBand3: Int? = json.valueOf("total_acc_severity_3")
    var accelerationBand4: Int? = json.valueOf("total_acc_severity_4")
    var accelerationBand5: Int? = json.valueOf("total_acc_severity_5")

    var decelerationBand1: Int? = json.valueOf("total_dec_severity_1")
    var decelerationBand2: Int? = json.valueOf("total_dec_severity_2")
    var decelerationBand3: Int? = json.valueOf("total_dec_severity_3")
    var decelerationBand4: Int? = json.valueOf("total_dec_severity_4")
    var decelerationBand5: Int? = json.valueOf("total_dec_severity_5")

    /**
     * Declared above the idling bands because Kotlin runs property initialisers in order; a
     * missing idling object leaves all five bands null.
     */
    private val idling: JSONObject? = json.valueOf("idling")
    var idlingBand1: Int? = idling?.valueOf("band_1")
    var idlingBand2: Int? = idling?.valueOf("band_2")
    var idlingBand3: Int? = idling?.valueOf("band_3")
    var idlingBand4: Int? = idling?.valueOf("band_4")
    var idlingBand5: Int? = idling?.valueOf("band_5")

    /**
     * Five entries in band order; an unset band counts as 0.
     */
    val accelerationBands: () -> List<Int> = {
        listOf(accelerationBand1 ?: 0, accelerationBand2 ?: 0, accelerationBand3 ?: 0, accelerationBand4 ?: 0, accelerationBand5 ?: 0)
    }

    /**
     * A function value, so each call reads the current fields; if only band 2 is set, to 4, the
     * result is [0, 4, 0, 0, 0].
     */
    val decelerationBands: () -> List<Int> = {
        listOf(decelerationBand1 ?: 0, decelerationBand2 ?: 0, decelerationBand3 ?: 0, decelerationBand4 ?: 0, decelerationBand5 ?: 0)
    }

    /**
     * Gives five zeroes when the idling object is missing.
     */
    val idlingBands: () -> List<Int> = {
        listOf(idlingBand1 ?: 0, idlingBand2 ?: 0, idlingBand3 ?: 0, idlingBand4 ?: 0, idlingBand5 ?: 0)
    }

    override fun toJSON(): JSONObject? {
        return null
    }
}
