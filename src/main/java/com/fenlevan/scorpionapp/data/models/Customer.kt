/*
 * Builds a customer record from a JSONObject by reading each snake_case key into a camelCase
 * property in the init block, and toJSON writes those properties back under the same keys. The two
 * directions share only the mutable properties, so values changed after construction appear in the
 * next toJSON call. The vehicles list is not filled by this class.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf

import java.io.Serializable

import org.json.JSONObject

/**
 * A customer in Scorpion.
 *
 * @property id the id of the customer.
 * @property company the name of the company.
 * @property email the email of the customer.
 */
class Customer(json: JSONObject) : Model(json), Serializable, IdReferenceable {

    /* #### Associations #### */

    var vehicles: List<Vehicle>? = null

    override var id: Int = 0

    var showMapSpeed: Boolean = true

    var dealershipId: Int = 0

    var company: String? = null

    var address: String? = null

    var address2: String? = null

    var address3: String? = null

    var county: String? = null

    var postcode: String? = null

    var country: String? = null

    var timezone: String? = null

    var primaryPhone: String? = null

    var fax: String? = null

    var email: String? = null

    var description: String? = null

    var texts: String? = null

    /**
     * Notification flags are held as Int rather than Boolean, and init requires a non-null value
     * for each.
     */
    var newUserNotify = 0

    var newDriverNotify = 0

    var gsense = 0

    var invoicedMonthly: Int = 0

    /**
     * All vehicle groups belonging to the customer.
     */
    var vehicleGroups: List<VehicleGroup>? = null

    /* #### Initialization #### */

    init {
        // The !! makes construction throw NullPointerException whenever valueOf returns null for
        // id; the same holds for dealership_id and the four integer flags below.
        id = json.valueOf("id")!!
        dealershipId = json.valueOf("dealership_id")!!
        company = json.valueOf("company")
        address = json.valueOf("address")
        address2 = json.valueOf("address2")
        address3 = json.valueOf("address3")
        county = json.valueOf("county")
        postcode = json.valueOf("postcode")
        country = json.valueOf("country")
        timezone = json.valueOf("timezone")
        primaryPhone = json.valueOf("primary_phone")
        fax = json.valueOf("fax")
        email = json.valueOf("email")
        description = json.valueOf("description")
        texts = json.valueOf("texts")
        newUserNotify = json.valueOf("new_user_notify")!!
        newDriverNotify = json.valueOf("new_driver_notify")!!
        gsense = json.valueOf("gsense")!!
        invoicedMonthly = json.valueOf("invoiced_monthly")!!
        // Unlike the integer flags, a null result falls back to true instead of throwing, so a
        // payload without a usable show_map_speed value yields showMapSpeed = true.
        showMapSpeed = json.valueOf("show_map_speed") ?: true
        // Read here but absent from toJSON's output, so a round trip through toJSON drops the
        // vehicle groups.
        vehicleGroups = json.valueOf("vehicle_groups")
    }

    /* #### Serialization #### */

    override fun toJSON(): JSONObject =
        jsonOf(
            "id" to id,
            "dealership_id" to dealershipId,
            "company" to company,
            "address" to address,
            "address2" to address2,
            "address3" to address3,
            "county" to county,
            "postcode" to postcode,
            "country" to country,
            "timezone" to timezone,
            "primary_phone" to primaryPhone,
            "fax" to fax,
            "email" to email,
            "description" to description,
            "texts" to texts,
            "new_user_notify" to newUserNotify,
            "new_driver_notify" to newDriverNotify,
            "gsense" to gsense,
            "invoiced_monthly" to invoicedMonthly,
            "show_map_speed" to showMapSpeed
        )
}
