/*
 * Turns one alert-event JSON object into typed fields: required values are read through readOrNull
 * and forced with !!, while optional ones stay nullable. Vehicle fields come from a nested vehicle
 * object, and a nested alert object is wrapped in an Alert. All parsing happens in the
 * constructor, so a bad payload fails at construction.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import org.json.JSONObject

// Reads a key only when present; any failure while reading is logged and yields null.
private inline fun <T> readOrNull(json: JSONObject, key: String, getter: JSONObject.(String) -> T?): T? {
    // Checking has first means an absent key returns null without the getter ever being called.
    if (!json.has(key)) return null
    return try {
        json.getter(key)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

class AlertEvent(json: JSONObject) : Model(json) {
    /**
     * The 0 default never survives init; an absent or unreadable timestamp key leaves null.
     */
    var timestamp: Long? = 0
    var id: Int

    var alertId: Int
    var customerId: Int

    var vehicleId: Int
    var vehicleAlias: String?
    var vehicleRegistration: String?

    var markRead: Boolean
    var idle: String?
    var engineHours: String?
    var auxId: String?
    var roadSpeed: Double?
    var driverSpeed: Double?

    var alert: Alert

    init {
        // Because readOrNull turns both an absent key and a failed read into null, !! throws
        // NullPointerException in either case.
        id = readOrNull(json, "alert_event_id") { getIntOrNull(it) }!!

        alertId = readOrNull(json, "alert_id") { getIntOrNull(it) }!!
        customerId = readOrNull(json, "customer_id") { getIntOrNull(it) }!!

        // The vehicle object is required, and so is its id; alias and registration may be null.
        val vehicle: JSONObject = readOrNull(json, "vehicle") { getJSONOrNull(it) }!!
        vehicleId = readOrNull(vehicle, "id") { getIntOrNull(it) }!!
        vehicleAlias = readOrNull(vehicle, "alias") { getStringOrNull(it) }
        vehicleRegistration = readOrNull(vehicle, "registration") { getStringOrNull(it) }

        timestamp = readOrNull(json, "timestamp") { getLongOrNull(it) }
        markRead = readOrNull(json, "mark_read") { getBooleanOrNull(it) }!!
        idle = readOrNull(json, "idle") { getStringOrNull(it) }
        engineHours = readOrNull(json, "engine_hours") { getStringOrNull(it) }
        auxId = readOrNull(json, "aux_id") { getStringOrNull(it) }
        roadSpeed = readOrNull(json, "road_speed") { getDoubleOrNull(it) }
        driverSpeed = readOrNull(json, "driver_speed") { getDoubleOrNull(it) }

        // The Alert is built only from a readable nested object; otherwise !! throws.
        alert = readOrNull(json, "alert") { key -> getJSONOrNull(key)?.let { Alert(it) } }!!
    }

    override fun toJSON(): JSONObject? {
        return null
    }
}
