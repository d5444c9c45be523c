/*
 * Maps a geofence record between JSON and typed fields, reading each key once at construction and
 * writing the same keys back in toJSON.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class Geofence(json:JSONObject):Model(json), Searchable {

    /**
     * The !! makes construction throw NullPointerException when valueOf yields null for id, lat,
     * lng or radius; the other four fields may stay null.
     */
    var id: Int = json.valueOf("id")!!
    var name: String? = json.valueOf("name")
    var type: String? = json.valueOf("type")
    var lat: Double = json.valueOf("lat")!!
    var lng: Double = json.valueOf("lng")!!
    var radius: Double = json.valueOf("radius")!!
    var description: String? = json.valueOf("description")
    var colour: String? = json.valueOf("colour")

    /**
     * Returns an empty string when name is null, since the field allows null.
     */
    override val searchTitle: String
        get() = this.name ?: ""

    /**
     * Uses the keys the constructor reads, so edits through the var properties appear in the
     * output.
     */
    override fun toJSON(): JSONObject {
        return jsonOf(
                "id" to this.id,
                "name" to this.name,
                "type" to this.type,
                "lat" to this.lat,
                "lng" to this.lng,
                "radius" to this.radius,
                "description" to this.description,
                "colour" to this.colour
        )
    }

}
