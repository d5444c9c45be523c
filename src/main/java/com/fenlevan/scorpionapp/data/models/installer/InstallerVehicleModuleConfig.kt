package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * A driver module of the installer configuration, with its driver options and the aux ports it
 * allows.
 */
class InstallerVehicleModuleConfig(json: JSONObject) : Model(json) {
    var id: Int? = json.valueOf("id")
    var title: String? = json.valueOf("title")
    var driverOptions: List<InstallerVehicleModuleDriverConfig>? = json.valueOf("driver_options")
    var allowedAuxConfig: List<Int> = json.valueOf("allowed_aux_config") ?: listOf()

    override fun toJSON(): JSONObject? = null
}
