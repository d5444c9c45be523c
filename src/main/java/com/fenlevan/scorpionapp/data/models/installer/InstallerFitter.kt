/*
 * Holds an installer's id and full name read from a JSON object, and writes them back under the
 * same keys.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class InstallerFitter(json: JSONObject): Model(json) {
    /**
     * The !! makes construction throw if valueOf yields null for either key.
     */
    var id: Int?            = json.valueOf<Int>("id")!!
    var fullName: String?   = json.valueOf<String>("full_name")!!

    override fun toJSON(): JSONObject {
        return jsonOf(
                "id"                            to  id,
                "full_name"                     to  fullName
        )
    }
}
