/*
 * Builds a payment customer from a JSON object. The top-level "id" becomes stripeId, while the
 * customer number, payment flag, email and address parts are read from a nested "attributes"
 * object and its "address" object. Any key that is absent leaves its property null, but both
 * nested objects must be present.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class PaymentsCustomer(json: JSONObject): Model(json) {

    /**
     * Returns null, so this model produces no JSON of its own.
     */
    override fun toJSON(): JSONObject? {
        return null
    }

    var stripeId: String?           = if (json.has("id"))               json.valueOf("id")                  else null
    var id: Int?
    var hasValidPayment: Boolean?
    var email: String?
    var addressLine1: String?
    var addressLine2: String?
    var addressCity: String?
    var addressCountry: String?
    var addressPostCode: String?

    init {
        // The nested "attributes" and "address" objects are only read while parsing
        val attributes: JSONObject?     = if (json.has("attributes"))       json.valueOf("attributes")          else null
        // The !! makes a missing "attributes" object throw NullPointerException here rather than
        // leaving the fields null.
        id                              = if (attributes!!.has("customerId")) attributes.valueOf("customerId") else null
        hasValidPayment                 = if (attributes.has("hasValidPayment")) attributes.valueOf("hasValidPayment") else null
        email                           = if (attributes.has("email"))      attributes.valueOf("email")         else null
        val address: JSONObject?        = if (attributes.has("address"))    attributes.valueOf("address")       else null
        // Likewise, attributes without "address" fail at this !!, even though customerId,
        // hasValidPayment and email were already read.
        addressLine1                    = if (address!!.has("Line1"))       address.valueOf("Line1")            else null
        addressLine2                    = if (address.has("Line2"))         address.valueOf("Line2")            else null
        addressCity                     = if (address.has("City"))          address.valueOf("City")             else null
        addressCountry                  = if (address.has("Country"))       address.valueOf("Country")          else null
        addressPostCode                 = if (address.has("PostCode"))      address.valueOf("PostCode")         else null
    }

}
