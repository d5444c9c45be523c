/*
 * Builds an id and input text from a JSON object, reading them from a nested "input" object when
 * that read yields one and from the top-level object otherwise, then writes them back as a flat
 * object. The input text also serves as the search title.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class SeriesXInput(json: JSONObject): Model(json), SearchableIdReferenceable {

    override var id: Int = 0

    var input: String = ""

    init {
        // The fields may come wrapped in a nested "input" object
        val nested: JSONObject? = if (json.has("input")) {
            try {
                json.getJSONOrNull("input")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // A null or failed nested read falls back to the top-level object.
        val source = nested ?: json

        val parsedId: Int? = if (source.has("id")) {
            try {
                source.getIntOrNull("id")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // The non-null assertion throws when id is absent, unreadable or null, so construction
        // fails instead of keeping 0.
        id = parsedId!!

        val parsedInput: String? = if (source.has("input")) {
            try {
                source.getStringOrNull("input")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // As with id, a missing or null input makes construction throw.
        input = parsedInput!!
    }

    override val searchTitle: String
        get() = input

    override fun toJSON(): JSONObject {
        // Both fields go at the top level, never nested under "input".
        return jsonOf(
            "id" to id,
            "input" to input
        )
    }
}
