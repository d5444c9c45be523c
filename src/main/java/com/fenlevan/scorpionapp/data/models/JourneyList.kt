/*
 * Parses a JSON object into optional journeys from "data" and meta from "meta"; toJSON returns
 * null.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class JourneyList(json: JSONObject) : Model(json) {

    /**
     * Stays null when "data" is absent, so callers must null-check.
     */
    var journeys: List<Journey>? = if (json.has("data")) json.valueOf("data") else null

    var meta: Meta? = if (json.has("meta")) json.valueOf("meta") else null

    override fun toJSON(): JSONObject? = null
}
