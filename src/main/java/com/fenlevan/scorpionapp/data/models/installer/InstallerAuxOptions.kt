/*
 * Holds a set of options read from a JSONObject. The constructor fills each property from one key,
 * and toJSON writes the current values back under the same keys.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONArray
import org.json.JSONObject

class InstallerAuxOptions(json: JSONObject) : Model(json) {
    /**
     * If valueOf yields null for a key, the property falls back to an empty list or empty string,
     * so no property is ever null.
     */
    var type: List<String> = json.valueOf("type") ?: listOf()
    var name: String = json.valueOf("name") ?: ""
    var statusHigh: String = json.valueOf("status_high") ?: ""
    var statusLow: String = json.valueOf("status_low") ?: ""
    var config1: List<String> = json.valueOf("config_1") ?: listOf()
    var config2: List<String> = json.valueOf("config_2") ?: listOf()
    var portData: List<String> = json.valueOf("port_data") ?: listOf()

    /**
     * Keys match those read in the constructor, and list properties are wrapped in JSONArray so
     * they are written as JSON arrays.
     */
    override fun toJSON(): JSONObject = jsonOf(
        "type" to JSONArray(type),
        "name" to name,
        "status_high" to statusHigh,
        "status_low" to statusLow,
        "config_1" to JSONArray(config1),
        "config_2" to JSONArray(config2),
        "port_data" to JSONArray(portData)
    )
}
