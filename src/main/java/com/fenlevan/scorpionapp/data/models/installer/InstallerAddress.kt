/*
 * Holds an installer's postal address, read from six string keys of a JSON object at construction
 * and written back under the same keys by toJSON.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class InstallerAddress(json: JSONObject) : Model(json) {

    /**
     * Fields are mutable, so changes after construction show up in toJSON.
     */
    var address: String? = json.valueOf("address")
    var addressLine2: String? = json.valueOf("addressLine2")
    var addressLine3: String? = json.valueOf("addressLine3")
    var county: String? = json.valueOf("county")
    var postcode: String? = json.valueOf("postcode")
    var country: String? = json.valueOf("country")

    /**
     * Keys must match the ones read above, or a round trip loses values.
     */
    override fun toJSON(): JSONObject = jsonOf(
        "address" to address,
        "addressLine2" to addressLine2,
        "addressLine3" to addressLine3,
        "county" to county,
        "postcode" to postcode,
        "country" to country
    )
}
