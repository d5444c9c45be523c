/*
 * Builds a vehicle make record from a JSON object, whose make string doubles as its search title,
 * and writes it back under the same three keys.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class SeriesXMake(json: JSONObject) :  Model(json), SearchableIdReferenceable {

    override var id: Int = 0
    var make: String = ""
    var vehicleTypeId: Int

    override val searchTitle: String
        get() = make

    init {
        // Each `!!` makes construction throw if `valueOf` returns null for that key.
        id = json.valueOf<Int>("id")!!
        vehicleTypeId = json.valueOf<Int>("vehicleTypeId")!!
        make = json.valueOf<String>("make")!!
    }

    /**
     * Uses the keys that `init` reads, so this output can be passed back into the constructor.
     */
    override fun toJSON(): JSONObject =
        jsonOf("id" to id,
            "vehicleTypeId" to vehicleTypeId,
            "make" to make)
}
