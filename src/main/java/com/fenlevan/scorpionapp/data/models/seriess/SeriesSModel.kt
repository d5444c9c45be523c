/*
 * Builds a vehicle series record from a JSON object by reading id, vehicleMakeId and model in the
 * constructor, and writes those same three keys back in toJSON; the model text also serves as the
 * search title.
 */
package com.fenlevan.scorpionapp.data.models.seriess

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class SeriesSModel(json: JSONObject): Model(json),
    SearchableIdReferenceable {

    /**
     * The 0 default is always replaced in init, which throws instead of keeping it.
     */
    override var id: Int = 0
    var vehicleMakeId : Int
    var model : String = ""

    init {
        // Missing keys and read failures yield null, which then fails the non-null assertion
        id = (if (json.has("id")) {
            // The try only catches exceptions thrown by the read helper itself; the has check
            // above has already handled absent keys.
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
     * Uses the same key names that init reads.
     */
    override fun toJSON(): JSONObject {
        return jsonOf(
            "id" to id,
            "vehicleMakeId" to vehicleMakeId,
            "model" to model
        )
    }

    /**
     * Search matches on the model text only.
     */
    override val searchTitle: String
        get() = model
}
