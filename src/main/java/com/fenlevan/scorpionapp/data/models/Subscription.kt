/*
 * Converts a subscription between a JSON object and typed properties. The init block reads each
 * key once at construction, and toJSON writes the same key names back from the current property
 * values.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * Class to represent a unit subscription
 * @param json JSON Object describing the subscription
 */
class Subscription(json: JSONObject) : Model(json) {
    var unitId: Int
    var customerId: Int
    var length: Int?
    var start: String?
    var end: String?
    var monitored: Boolean?
    var paypalSubscribedId: String?
    var status: String?
    var invoiced: Boolean?


    init {
        // If valueOf yields null for unit_id or customer_id, the !! makes the constructor throw
        // NullPointerException, while the remaining nullable fields just stay null.
        this.unitId = json.valueOf("unit_id")!!
        this.customerId = json.valueOf("customer_id")!!
        this.length = json.valueOf("length")
        // The start and end properties read the keys sub_start and sub_end, not keys matching the
        // property names.
        this.start = json.valueOf("sub_start")
        this.end = json.valueOf("sub_end")
        this.monitored = json.valueOf("monitored")
        this.paypalSubscribedId = json.valueOf("paypalSubscribedId")
        this.status = json.valueOf("status")
        this.invoiced = json.valueOf("invoiced")
    }

    /**
     * Uses the same nine keys that init reads, including the sub_ prefixed ones, so both
     * directions agree on key names.
     */
    override fun toJSON(): JSONObject {
        return jsonOf(
            "unit_id" to unitId,
            "customer_id" to customerId,
            "length" to length,
            "sub_start" to start,
            "sub_end" to end,
            "monitored" to monitored,
            "paypalSubscribedId" to paypalSubscribedId,
            "status" to status,
            "invoiced" to invoiced
        )
    }
}
