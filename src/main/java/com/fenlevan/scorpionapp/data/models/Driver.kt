/*
 * Maps a driver JSON object into a serializable model and back through toJSON; each property is
 * read only when its key exists and is otherwise null, while leaderboardPosition and vehicleId
 * start null and never touch JSON.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf

import java.io.Serializable
import java.util.Locale

import org.json.JSONObject

class Driver(json: JSONObject) : Model(json), Serializable, IdReferenceable, AccountHolder {
    // Falls back to "driver_id" when "id" is absent; one of them must be present
    override var id: Int = (if (json.has("id") == true) json.valueOf<Int>("id") else if (json.has("driver_id") == true) json.valueOf<Int>("driver_id") else null)!!
    var leaderboardPosition: Int? = null
    override var email: String? = if (json.has("email") == true) json.valueOf("email") else null
    var vehicleId: Int? = null
    override var mobilePhone: String? = if (json.has("mobile_phone") == true) json.valueOf("mobile_phone") else null
    override var firstName: String? = if (json.has("first_name") == true) json.valueOf("first_name") else null
    override var lastName: String? = if (json.has("last_name") == true) json.valueOf("last_name") else null
    override var timezone: String? = if (json.has("timezone") == true) json.valueOf("timezone") else null
    var privacyMode: Boolean? = if (json.has("privacy_mode_enabled") == true) json.valueOf("privacy_mode_enabled") else null
    /**
     * Lowercasing with the default locale lets "Kilometers" match, but any other text, such as
     * "km", a missing key or null, falls through to MILES.
     */
    override var distanceUnits = (if (json.has("distance_units") == true) json.valueOf<String>("distance_units") else null)?.lowercase(Locale.getDefault())
        .run {
            when (this) {
                "kilometers" -> User.DistanceUnits.KMS
                else -> User.DistanceUnits.MILES
            }
        }

    override fun toJSON(): JSONObject {
        // Input read from "driver_id" is written back under "id", so {"driver_id": 7} becomes
        // {"id": 7}.
        return jsonOf("id" to id, "first_name" to firstName, "last_name" to lastName, "email" to email, "mobile_phone" to mobilePhone, "timezone" to timezone, "privacy_mode_enabled" to privacyMode, "distance_units" to distanceUnits.string)
    }

}
