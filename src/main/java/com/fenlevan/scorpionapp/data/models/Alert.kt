/*
 * Mirrors an alert rule between JSON and mutable properties: the constructor reads each key
 * through valueOf, and toJSON writes the same keys back through jsonOf. id, groupId and vehicleId
 * fall back to 0; the others stay null when absent. type keeps the raw string and alertType reads
 * it only on demand, so a type outside AlertType is still handed back by toJSON. The weekday start
 * and end fields are plain strings with no parsing here.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * An alert rule. Every field is optional, so Alert(JSONObject()) gives an empty alert to fill in.
 * A groupId or vehicleId of 0 means unset.
 */
class Alert(json: JSONObject) : Model(json), IdReferenceable {
    /**
     * A missing id reads as 0.
     */
    override var id: Int = json.valueOf("id") ?: 0
    var name: String? = json.valueOf("name")
    var type: String? = json.valueOf("type")
    var level: String? = json.valueOf("level")
    var description: String? = json.valueOf("description")
    /**
     * Stays null when absent, unlike groupId and vehicleId.
     */
    var geofenceId: Int? = json.valueOf("geofence_id")
    var groupId: Int = json.valueOf("group_id") ?: 0
    var vehicleId: Int = json.valueOf("vehicle_id") ?: 0
    var email: String? = json.valueOf("email")
    var txt: String? = json.valueOf("txt")
    var timezone: String? = json.valueOf("timezone")
    /**
     * Both limits stay null when absent, rather than 0.
     */
    var engineLimit: Int? = json.valueOf("engine_limit")
    var idleLimit: Int? = json.valueOf("idle_limit")

    /**
     * Kept as received; nothing here checks their format.
     */
    var mondayStart: String? = json.valueOf("monday_start")
    var mondayEnd: String? = json.valueOf("monday_end")
    var tuesdayStart: String? = json.valueOf("tuesday_start")
    var tuesdayEnd: String? = json.valueOf("tuesday_end")
    var wednesdayStart: String? = json.valueOf("wednesday_start")
    var wednesdayEnd: String? = json.valueOf("wednesday_end")
    var thursdayStart: String? = json.valueOf("thursday_start")
    var thursdayEnd: String? = json.valueOf("thursday_end")
    var fridayStart: String? = json.valueOf("friday_start")
    var fridayEnd: String? = json.valueOf("friday_end")
    var saturdayStart: String? = json.valueOf("saturday_start")
    var saturdayEnd: String? = json.valueOf("saturday_end")
    var sundayStart: String? = json.valueOf("sunday_start")
    var sundayEnd: String? = json.valueOf("sunday_end")

    /**
     * Null for a missing or unknown type.
     */
    val alertType: AlertType?
        get() = AlertType.fromString(type)

    /**
     * Each constant's string equals its name; fromString matches on that string.
     */
    enum class AlertType(val string: String) {
        GFENTRY("GFENTRY"),
        GFEXIT("GFEXIT"),
        GFV("GFV"),
        DRIVERID("DRIVERID"),
        IGNITION("IGNITION"),
        SPEED("SPEED"),
        VBL("VBL"),
        MWG("MWG"),
        BBF("BBF"),
        VPI("VPI"),
        IDLE("IDLE"),
        RST("RST"),
        MFR("MFR"),
        ENGINE("ENGINE"),
        IOV("IOV"),
        PHONECALLS("PHONECALLS"),
        AUXHIGH("AUXHIGH"),
        AUXLOW("AUXLOW");

        companion object {
            /**
             * Matching is case-insensitive.
             */
            fun fromString(string: String?): AlertType? {
                // "gfentry" gives GFENTRY; null or "XYZ" matches nothing and gives null.
                return values().firstOrNull { it.string.equals(string, ignoreCase = true) }
            }
        }
    }

    /**
     * Unlike AlertType, the lookup is case-sensitive: "Mo" gives Mo, but "MO" throws.
     */
    enum class Days {
        Mo, Tu, We, Th, Fr, Sa, Su;

        companion object {
            /**
             * Takes a day's enum name, e.g. "Mo"; any other text throws IllegalArgumentException.
             */
            fun fromString(string: String): Days = valueOf(string)
        }
    }

    /**
     * Writes every key the constructor reads; an unset groupId or vehicleId is written as 0, not
     * left out.
     */
    override fun toJSON(): JSONObject {
        return jsonOf(
            "id" to id,
            "name" to name,
            "type" to type,
            "level" to level,
            "description" to description,
            "geofence_id" to geofenceId,
            "group_id" to groupId,
            "vehicle_id" to vehicleId,
            "email" to email,
            "txt" to txt,
            "timezone" to timezone,
            "engine_limit" to engineLimit,
            "idle_limit" to idleLimit,
            "monday_start" to mondayStart,
            "monday_end" to mondayEnd,
            "tuesday_start" to tuesdayStart,
            "tuesday_end" to tuesdayEnd,
            "wednesday_start" to wednesdayStart,
            "wednesday_end" to wednesdayEnd,
            "thursday_start" to thursdayStart,
            "thursday_end" to thursdayEnd,
            "friday_start" to fridayStart,
            "friday_end" to fridayEnd,
            "saturday_start" to saturdayStart,
            "saturday_end" to saturdayEnd,
            "sunday_start" to sundayStart,
            "sunday_end" to sundayEnd
        )
    }
}
