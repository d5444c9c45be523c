package com.fenlevan.scorpionapp.ui.settings.softkey.service

import org.json.JSONObject

/**
 * What the service is told: the key (as its JSON string), the phone id, the registration shown in
 * its notification, the RSSI threshold in dB and whether to notify. Absent fields change nothing.
 */
class SoftKeyConfig() {
    var key: String? = null
    var phoneId: Int? = null
    var registration: String? = null
    var rssiThreshold: Int? = null
    var notifications: Boolean? = null

    constructor(json: String) : this() {
        val config = JSONObject(json)
        key = if (config.has("key")) config.getString("key") else null
        phoneId = if (config.has("phoneId")) config.getInt("phoneId") else null
        registration = if (config.has("registration")) config.getString("registration") else null
        rssiThreshold = if (config.has("rssiThreshold")) config.getInt("rssiThreshold") else null
        notifications = if (config.has("notifications")) config.getBoolean("notifications") else null
    }

    fun toJSONString(): String = JSONObject()
        .putOpt("key", key)
        .putOpt("phoneId", phoneId)
        .putOpt("registration", registration)
        .putOpt("rssiThreshold", rssiThreshold)
        .putOpt("notifications", notifications)
        .toString()
}
