/*
 * String parsing helpers that return null instead of throwing.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import com.fenlevan.scorpionapp.ui.App
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import org.json.JSONObject

val String.toPhoneNumber: Phonenumber.PhoneNumber?
    get() {
        return try {
            // Uses the app-wide country code, so a number without an international prefix is read
            // as belonging to that region.
            App.getInstance().phoneUtil.parse(this, App.countryCode)
        } catch (e: NumberParseException) {
            null
        }

    }

val String.jsonObject: JSONObject?
    get() {
        return try {
            // Only a JSON object parses. An array such as "[1]" gives null.
            JSONObject(this)
        } catch (e: Exception) {
            null
        }

    }
