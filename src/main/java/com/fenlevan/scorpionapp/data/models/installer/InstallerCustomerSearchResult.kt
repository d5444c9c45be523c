/*
 * A customer id and company name read from JSON and written back under the same keys; the `!!` on
 * id makes a missing id throw.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class InstallerCustomerSearchResult(json: JSONObject) : Model(json) {
    var id: Int = json.valueOf("id")!!
    var company: String? = json.valueOf("company")

    override fun toJSON(): JSONObject = jsonOf(
        "id" to id,
        "company" to company
    )
}
