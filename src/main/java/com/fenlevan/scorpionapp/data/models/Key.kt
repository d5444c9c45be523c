package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * A soft key: the hex tag key the phone sends to the vehicle's unit.
 */
class Key(json: JSONObject) : Model(json) {
    var tagKey: String? = json.valueOf("tag_key")
    var unitId: Int? = json.valueOf("unit_id")
    var pending: Boolean? = json.valueOf("pending")

    override fun toJSON(): JSONObject {
        return jsonOf("tag_key" to tagKey, "unit_id" to unitId, "pending" to pending)
    }
}
