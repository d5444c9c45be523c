package com.fenlevan.melratec.crashdetection.models

import org.json.JSONObject

/**
 * A phone number and whether its SMS code was confirmed, kept as a JSON string in settings.
 */
class VerificationInfo(val countryCode: String, val phone: String, val verified: Boolean) {

    fun fullPhone(): String = "+$countryCode$phone"

    fun toJSONString(): String = JSONObject()
        .put("country_code", countryCode)
        .put("phone", phone)
        .put("verified", verified)
        .toString()

    companion object {
        /** Null when the text is not a JSON object. */
        fun fromJSONString(string: String): VerificationInfo? = try {
            val json = JSONObject(string)
            VerificationInfo(json.optString("country_code"), json.optString("phone"), json.optBoolean("verified"))
        } catch (e: Exception) {
            null
        }
    }
}
