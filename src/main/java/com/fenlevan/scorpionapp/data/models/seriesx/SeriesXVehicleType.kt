/*
 * Builds a vehicle type record from a JSON object and writes it back out with the same two keys.
 * The init block fills id and type, and searchTitle returns the type string.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class SeriesXVehicleType(
    json: JSONObject
) : Model(json), SearchableIdReferenceable {

    /**
     * The initial 0 never remains after construction, because init either assigns the parsed id or
     * throws.
     */
    override var id: Int = 0

    var type: String = ""

    init {
        // Both fields are required; a missing or unreadable value fails construction.
        id = (if (json.has("id")) {
            try {
                json.getIntOrNull("id")
            } catch (exception: Exception) {
                // A read failure is printed and turned into null, so the !! below throws
                // NullPointerException rather than the original exception.
                exception.printStackTrace()
                null
            }
        } else null)!!

        type = (if (json.has("type")) {
            try {
                json.getStringOrNull("type")
            } catch (exception: Exception) {
                exception.printStackTrace()
                null
            }
        } else null)!!
    }

    /**
     * Search title of this vehicle type.
     * @return Type metadata title.
     * */
    override val searchTitle: String
        get() = type

    /**
     * Uses the same "id" and "type" keys that init reads.
     */
    override fun toJSON(): JSONObject = jsonOf(
        "id" to id,
        "type" to type
    )
}
