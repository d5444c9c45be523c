package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * A command sent to a vehicle's unit, e.g. "EWM", still pending while the unit has not taken it.
 */
class Command(json: JSONObject) : Model(json) {
    var name: String? = json.valueOf("name")
    var pending: Boolean? = json.valueOf("pending")

    override fun toJSON(): JSONObject {
        return jsonOf("name" to name, "pending" to pending)
    }
}
