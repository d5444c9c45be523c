/*
 * Reads a vehicle group whose name and description sit under "group_name" and "group_description".
 * searchTitle exposes the name to search, and toJSON writes the same keys back, with the vehicles
 * as a JSON array.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.toJSONArray
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * Construction throws NullPointerException when "id" is absent.
 */
class VehicleGroup(json: JSONObject) : Model(json), SearchableIdReferenceable {
    override var id: Int = json.valueOf<Int>("id")!!
    var name: String? = json.valueOf("group_name")
    var description: String? = json.valueOf("group_description")
    /**
     * Stored as read and not derived from vehicles, so it can differ from the list's size.
     */
    var vehicleCount: Int? = json.valueOf("vehicle_count")
    var vehicles: List<Vehicle>? = json.valueOf("vehicles")

    override val searchTitle: String?
        get() = name

    /**
     * Matches by id; a group without a vehicle list contains nothing.
     */
    fun contains(vehicle: Vehicle): Boolean {
        return vehicles?.any { it.id == vehicle.id } ?: false
    }

    override fun toJSON(): JSONObject {
        return jsonOf(
            "id" to id,
            "group_name" to name,
            "group_description" to description,
            "vehicle_count" to vehicleCount,
            "vehicles" to vehicles?.toJSONArray()
        )
    }
}
