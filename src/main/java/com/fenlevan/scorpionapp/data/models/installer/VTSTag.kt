/*
 * Builds a tag record from a JSON object by reading fields out of a nested object, after passing
 * the whole JSON to Model. Each property starts at a default of an empty string or 0. The init
 * block overwrites a property only when its key is present in the nested object and the lookup
 * returns non-null.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class VTSTag(json: JSONObject) : Model(json) {
    var id: String = ""
    var privateKey: String = ""
    var hwId: String = ""
    var appId: String = ""
    var type: String = ""
    var workOrder: String = ""
    var dateManufactured: String = ""
    var dateCreated: String = ""
    var lowBatteryWarningSent: String = ""
    var lowBatteryWarningSuppressed: Int = 0
    var idUnitToVTSTag: Int = 0
    var unitId: Int = 0
    var pairedDate: String = ""
    var latestVtsEventId: Int = 0

    init {
        // The tag's fields are nested in a "vtsTag" object
        val vts = if (json.has("vtsTag")) {
            json.valueOf<JSONObject>("vtsTag")
        } else {
            null
        }
        if (vts != null) {
            // The JSON key "vtsId" feeds id. For example, a nested object holding vtsId but no
            // unitId yields a set id and unitId 0.
            id = if (vts.has("vtsId")) vts.valueOf("vtsId") ?: "" else ""
            privateKey = if (vts.has("privateKey")) vts.valueOf("privateKey") ?: "" else ""
            hwId = if (vts.has("hwId")) vts.valueOf("hwId") ?: "" else ""
            appId = if (vts.has("appId")) vts.valueOf("appId") ?: "" else ""
            type = if (vts.has("type")) vts.valueOf("type") ?: "" else ""
            workOrder = if (vts.has("workOrder")) vts.valueOf("workOrder") ?: "" else ""
            dateManufactured = if (vts.has("dateManufactured")) vts.valueOf("dateManufactured") ?: "" else ""
            dateCreated = if (vts.has("dateCreated")) vts.valueOf("dateCreated") ?: "" else ""
            lowBatteryWarningSent = if (vts.has("lowBatteryWarningSent")) vts.valueOf("lowBatteryWarningSent") ?: "" else ""
            // For the Int properties, valueOf's type argument is inferred as Int from the
            // assignment target, and 0 stands in for a missing or null value.
            lowBatteryWarningSuppressed = if (vts.has("lowBatteryWarningSuppressed")) vts.valueOf("lowBatteryWarningSuppressed") ?: 0 else 0
            idUnitToVTSTag = if (vts.has("idUnitToVTSTag")) vts.valueOf("idUnitToVTSTag") ?: 0 else 0
            unitId = if (vts.has("unitId")) vts.valueOf("unitId") ?: 0 else 0
            pairedDate = if (vts.has("pairedDate")) vts.valueOf("pairedDate") ?: "" else ""
            latestVtsEventId = if (vts.has("latestVtsEventId")) vts.valueOf("latestVtsEventId") ?: 0 else 0
        }
    }

    override fun toJSON(): JSONObject? {
        return null
    }
}
