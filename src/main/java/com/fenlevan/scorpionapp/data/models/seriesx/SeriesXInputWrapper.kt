/*
 * Reads four keys from a JSON object into mutable properties when constructed, and toJSON writes
 * the same four keys back from their current values.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class SeriesXInputWrapper(json: JSONObject) : Model(json) {

    /**
     * Each !! throws NullPointerException when valueOf yields null, so any missing or unreadable
     * key makes construction fail.
     */
    var id: Int = json.valueOf("id")!!
    var vehicleModelId: Int = json.valueOf("vehicleModelId")!!
    var vehicleInputId: Int = json.valueOf("vehicleInputId")!!
    var input: SeriesXInput = json.valueOf("input")!!

    override fun toJSON(): JSONObject {
        return jsonOf(
            "id" to id,
            "vehicleInputId" to vehicleInputId,
            "vehicleModelId" to vehicleModelId,
            "input" to input
        )
    }
}
