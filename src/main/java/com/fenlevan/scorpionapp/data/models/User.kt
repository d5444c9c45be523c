/*
 * Maps a user JSON object onto typed fields and writes the same keys back in toJSON, so a User can
 * be turned into JSON and read again. Only the id is required. Distance units become an enum on
 * read and its string on write. The overridden fields fill the AccountHolder and IdReferenceable
 * roles, and Serializable lets a User travel in Android extras or bundles.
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

/**
 * Construction throws NullPointerException when "id" is absent.
 */
class User(json: JSONObject) : Model(json), Serializable, IdReferenceable, AccountHolder {
    override var id: Int = json.valueOf<Int>("id")!!
    var customerId: Int? = json.valueOf("customer_id")
    var type: String? = json.valueOf("type")
    override var email: String? = json.valueOf("email")
    override var mobilePhone: String? = json.valueOf("mobile_phone")
    override var firstName: String? = json.valueOf("first_name")
    override var lastName: String? = json.valueOf("last_name")
    override var timezone: String? = json.valueOf("timezone")
    var volumeUnits: String? = json.valueOf("volume_units")
    /**
     * toJSON wraps this list with jsonOf and the customer with its own toJSON, and writes null for
     * either when absent.
     */
    var permissions: List<Int>? = json.valueOf("permissions")
    var customer: Customer? = json.valueOf("customer")
    var privacyPolicy: String? = json.valueOf("privacy_policy")
    var termsPolicy: String? = json.valueOf("terms_policy")
    /**
     * Only "kilometers", in any letter case, gives KMS; anything else, a missing key included,
     * gives MILES.
     */
    override var distanceUnits = DistanceUnits.fromString(json.valueOf("distance_units"))

    enum class DistanceUnits(val string: String) {
        MILES("miles"),
        KMS("kilometers");

        companion object {
            fun fromString(string: String?): DistanceUnits {
                // The value is lower-cased with the default locale before it is compared, so
                // "KILOMETERS" gives KMS, while "km" or "kms" give MILES.
                return if (string?.lowercase(Locale.getDefault()) == KMS.string) KMS else MILES
            }
        }
    }

    /**
     * distanceUnits is always written as its string, so a user read without "distance_units" is
     * written back with "miles" rather than without the key.
     */
    override fun toJSON(): JSONObject {
        return jsonOf(
            "id" to id,
            "customer_id" to customerId,
            "type" to type,
            "email" to email,
            "mobile_phone" to mobilePhone,
            "first_name" to firstName,
            "last_name" to lastName,
            "timezone" to timezone,
            "distance_units" to distanceUnits.string,
            "volume_units" to volumeUnits,
            "permissions" to permissions?.let { jsonOf(it) },
            "customer" to customer?.toJSON(),
            "privacy_policy" to privacyPolicy,
            "terms_policy" to termsPolicy
        )
    }
}
