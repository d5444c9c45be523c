/*
 * Builds driver statistics from a JSON object, reading an overall score from the top level and
 * journey figures from a nested "current_month" object.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import org.json.JSONObject

class DriverStats constructor(json: JSONObject) : Model(json){
    /**
     * Stays 0 when "score" is absent, null or fails to parse.
     */
    var score: Int = 0
    var journeyCount: Int = 0
    var journeyTotalDuration: Int = 0

    init {
        if(json.has("score")) {
            try {
                score = (if (json.has("score")) json.getIntOrNull("score") else null) ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A missing key, failed read or null result leaves null here, and the !! then throws a
        // NullPointerException.
        val driverStatsElement = if(json.has("current_month")) {
            try {
                json.getJSONOrNull("current_month")
            } catch(e: Exception) {
                e.printStackTrace(); null
            }
        } else { null }!!
        // Unlike score, this field has no default: a missing or unreadable "journey_count" makes
        // the !! throw.
        journeyCount = (if (driverStatsElement.has("journey_count")) try {
            driverStatsElement.getIntOrNull("journey_count")
        } catch(e:Exception) {
            e.printStackTrace(); null
        }
        else {
            null
        })!!

        // The value comes from "journey_time_seconds", so it is in seconds.
        journeyTotalDuration = (if (driverStatsElement.has("journey_time_seconds")) try {
            driverStatsElement.getIntOrNull("journey_time_seconds")
        } catch(e:Exception) {
            e.printStackTrace(); null
        } else {
            null
        })!!
    }

    override fun toJSON(): JSONObject? {
        return null
    }
}
