/*
 * Builds a variant record from a JSON object by copying nine keys into mutable properties, and
 * toJSON writes those same keys back out. Search uses the year as the title.
 */
package com.fenlevan.scorpionapp.data.models.seriess

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class SeriesSVariant(json: JSONObject): Model(json), SearchableIdReferenceable {

    override var id: Int = 0
    var vehicleModelId: Int = 0
    var year: String = ""
    var notes: String = ""
    var from: String = ""
    var sheetNumber: String = ""
    var code: String = ""
    var features: String = ""
    var modified: Int = 0

    /**
     * Every read ends in !!, so construction throws a NullPointerException as soon as valueOf
     * yields null for any of the nine keys.
     */
    init {
        id = json.valueOf<Int>("id")!!
        vehicleModelId = json.valueOf<Int>("vehicleModelId")!!
        year = json.valueOf<String>("year")!!
        notes = json.valueOf<String>("notes")!!
        from = json.valueOf<String>("from")!!
        sheetNumber = json.valueOf<String>("sheetNumber")!!
        code = json.valueOf<String>("code")!!
        features = json.valueOf<String>("features")!!
        modified = json.valueOf<Int>("modified")!!
    }

    /**
     * Uses the same key names init reads, so the result can be passed back to the constructor.
     */
    override fun toJSON(): JSONObject {
        return jsonOf(
            "id" to id,
            "vehicleModelId" to vehicleModelId,
            "year" to year,
            "notes" to notes,
            "from" to from,
            "sheetNumber" to sheetNumber,
            "code" to code,
            "features" to features,
            "modified" to modified
        )
    }

    /**
     * The year property is never null, so this getter always returns a string even though the type
     * allows null.
     */
    override val searchTitle: String?
        get() = year
}
