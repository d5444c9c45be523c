/*
 * Holds one JSON record for a model year. The constructor reads each field from the given
 * JSONObject, and toJSON writes them back under the same keys, turning the nested input list into
 * an array. Any field read with !! makes construction throw when valueOf returns null for it.
 */
package com.fenlevan.scorpionapp.data.models.seriesx

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONArray
import org.json.JSONObject

class SeriesXYear(json:JSONObject):Model(json), SearchableIdReferenceable{

    /**
     * Search matches on the year text.
     */
    override val searchTitle: String
        get() = year

    /**
     * Because of !!, a null from valueOf for this or any following !! field throws a
     * NullPointerException; dig1, comments and input may stay null.
     */
    override var id = json.valueOf<Int>("id")!!
    var vehicleModelId = json.valueOf<Int>("vehicleModelId")!!
    var year = json.valueOf<String>("year")!!
    var programNumber = json.valueOf<String>("programNumber")!!
    var programDate = json.valueOf<String>("programDate")!!
    var saveStopStart = json.valueOf<Int>("saveStopStart")!!
    var dig1 = json.valueOf<String>("dig1")
    var comments = json.valueOf<String>("comments")
    var confirmationIndicator = json.valueOf<String>("confirmationIndicator")!!
    var input = json.valueOf<List<SeriesXInput>>("input")

    override fun toJSON(): JSONObject {
        // A null input list gives an empty array instead of leaving the key out.
        val inputs: JSONArray = input?.let { array ->
            JSONArray().also {
                // If converting an item throws, the trace is printed and the items added before it
                // stay in the array.
                try{
                    array.map { item ->
                        it.put(item.toJSON())
                    }
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
            }
        } ?: JSONArray()

        // dig1 and comments are passed unchanged, so they may be null here.
        return jsonOf(
            "id" to id,
            "vehicleModelId" to vehicleModelId,
            "year" to year,
            "programNumber" to programNumber,
            "programDate" to programDate,
            "saveStopStart" to saveStopStart,
            "dig1" to dig1,
            "comments" to comments,
            "input" to inputs,
            "confirmationIndicator" to confirmationIndicator
        )
    }
}
