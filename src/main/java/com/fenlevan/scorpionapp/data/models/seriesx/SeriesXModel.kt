/*
 * Builds a record from a JSON object holding an integer id, an integer vehicleMakeId and a model
 * string, writes those three keys back out with toJSON, and offers the model string as its search
 * title.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class SeriesXModel(json: JSONObject) : Model(json), SearchableIdReferenceable {
    /**
     * These defaults are always overwritten in init, since a failed read throws and no object is
     * built.
     */
    override var id: Int = 0
    var vehicleMakeId: Int = 0
    var model: String = ""

    init {
        // Each field is required; a missing or unreadable value fails the construction
        id = (if (json.has("id")) {
            // A read that throws is logged and turned into null, so the caller sees a
            // NullPointerException from the !! rather than the original exception.
            try {
                json.getIntOrNull("id")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
        vehicleMakeId = (if (json.has("vehicleMakeId")) {
            try {
                json.getIntOrNull("vehicleMakeId")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
        model = (if (json.has("model")) {
            try {
                json.getStringOrNull("model")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null)!!
    }

    /**
     * Uses the same three keys that init reads.
     */
    override fun toJSON(): JSONObject {
        return jsonOf("id" to id, "vehicleMakeId" to vehicleMakeId, "model" to model)
    }

    override val searchTitle: String
        get() = model
}
