/*
 * Builds a payment plan from JSON whose top level holds the id and whose attributes object holds
 * every other field, filling the shared plan properties id, nickname and amount alongside
 * plan-specific ones. All parsing happens once, in the initializer.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class PaymentsPlan(json: JSONObject) : Model(json), PaymentsBasePlan {

    override var id: String? = null
    override var nickname: String? = null
    override var amount: Int? = null

    var active: Boolean? = null
    var added: String? = null
    var billingCycle: String? = null
    var internalOnly: Boolean? = null
    var brand: String? = null
    var currency: String? = null
    var monitored: Boolean? = null
    var paypalId: String? = null
    var productId: Int? = null
    var stripeId: String? = null
    var taxPercentage: Int? = null
    var type: String? = null

    init {
        // The id is the only value read from the outer object, so it must be taken before the name
        // json is shadowed below.
        this.id = json.valueOf<String>("id")

        // Shadows the constructor parameter, so every later read comes from attributes; if valueOf
        // yields null here, the !! throws NullPointerException and construction fails.
        val json = json.valueOf<JSONObject>("attributes")!!
        this.active = json.valueOf<Boolean>("active")
        this.added = json.valueOf<String>("added")
        this.amount = json.valueOf<Int>("amount")
        this.billingCycle = json.valueOf<String>("billingCycle")
        this.internalOnly = json.valueOf<Boolean>("internalOnly")
        this.brand = json.valueOf<String>("brand")
        this.currency = json.valueOf<String>("currency")
        this.monitored = json.valueOf<Boolean>("monitored")
        this.nickname = json.valueOf<String>("nickname")
        this.paypalId = json.valueOf<String>("paypalId")
        this.productId = json.valueOf<Int>("productId")
        this.stripeId = json.valueOf<String>("stripeId")
        this.taxPercentage = json.valueOf<Int>("taxPercentage")
        this.type = json.valueOf<String>("type")
    }

    override fun toJSON(): JSONObject? {
        return null
    }
}
