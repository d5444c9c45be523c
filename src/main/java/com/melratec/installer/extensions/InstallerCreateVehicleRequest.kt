/*
 * Extension helpers that check whether a vehicle-creation request has its required fields filled,
 * and that fill its two aux slots from module configuration. configForAux reads per-aux options
 * from the app-wide configuration and swaps in a disabled placeholder when the module does not
 * allow that aux. setDefaultAux copies the first choice of each option list into the aux0 or aux1
 * fields. InstallerApp.configOptions must be loaded before either is called, because the `!!`
 * throws while it is null. The list helpers look up module or driver configs by id or title.
 */
package com.melratec.installer.extensions

import com.fenlevan.scorpionapp.data.models.installer.InstallerAuxOptions
import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateVehicleRequest
import com.fenlevan.scorpionapp.data.models.installer.InstallerVehicleModuleConfig
import com.fenlevan.scorpionapp.data.models.installer.InstallerVehicleModuleDriverConfig
import com.melratec.installer.InstallerApp
import org.json.JSONObject

/**
 * True only when both the fitter and the driver module are set; isValid requires this too.
 */
val InstallerCreateVehicleRequest.isUnitValid: Boolean get() {
    return fitterId != null && driverModule != null
}
/**
 * Covers exactly the seven aux 0 fields that setDefaultAux writes; aux1IsValid does the same for
 * slot 1.
 */
val InstallerCreateVehicleRequest.aux0IsValid: Boolean get() {
    return aux0Type != null &&
            aux0Name != null &&
            aux0TextHigh != null &&
            aux0TextLow != null &&
            aux0Config1 != null &&
            aux0Config2 != null &&
            aux0PortData != null
}
val InstallerCreateVehicleRequest.aux1IsValid: Boolean get() {
    return aux1Type != null &&
            aux1Name != null &&
            aux1TextHigh != null &&
            aux1TextLow != null &&
            aux1Config1 != null &&
            aux1Config2 != null &&
            aux1PortData != null
}
/**
 * Aux fields are not checked here, only the unit and the vehicle detail fields.
 */
val InstallerCreateVehicleRequest.isValid: Boolean get() {
    return isUnitValid &&
            registration != null &&
            vin != null &&
            make != null &&
            model != null &&
            color != null &&
            type != null &&
            fuelType != null
}
/**
 * Example: with allowedAuxConfig = [0], aux 0 returns the shared options, while aux 1 returns type
 * "Disabled" and name "Aux 1".
 */
fun InstallerVehicleModuleConfig.configForAux(aux: Int): InstallerAuxOptions {
    var options = InstallerApp.configOptions!!.auxOptions.get(aux)
    if (!allowedAuxConfig.contains(aux)) {
        // A new object is built, so the shared configuration entry is left unchanged.
        options = InstallerAuxOptions(JSONObject())
        options.type = listOf("Disabled")
        options.name = "Aux $aux"
        options.statusHigh = "ON"
        options.statusLow = "OFF"
        options.config1 = listOf("No Trigger")
        options.config2 = listOf("None")
        options.portData = listOf("Off")
    }
    return options
}
/**
 * For each slot, first() takes the default choice of each option list and throws if any list is
 * empty.
 */
fun InstallerCreateVehicleRequest.setDefaultAux(module: InstallerVehicleModuleConfig) {
    // Reset all auxes
    for (a in listOf<Int>(0,1)) {
        val aux = module.configForAux(a)
        when (a) {
            0 -> {
                aux0Type = aux.type.first()
                aux0Name = aux.name
                aux0TextHigh = aux.statusHigh
                aux0TextLow = aux.statusLow
                aux0Config1 = aux.config1.first()
                aux0Config2 = aux.config2.first()
                aux0PortData = aux.portData.first()
            }
            1 -> {
                aux1Type = aux.type.first()
                aux1Name = aux.name
                aux1TextHigh = aux.statusHigh
                aux1TextLow = aux.statusLow
                aux1Config1 = aux.config1.first()
                aux1Config2 = aux.config2.first()
                aux1PortData = aux.portData.first()
            }
        }
    }
}

/**
 * Returns the first match or null; a null argument matches only an item whose id is null.
 */
fun List<InstallerVehicleModuleConfig>.item(withId: Int?): InstallerVehicleModuleConfig? = find { it.id == withId }
fun List<InstallerVehicleModuleConfig>.item(withTitle: String?): InstallerVehicleModuleConfig? = find { it.title == withTitle }
/**
 * The distinct JVM names stop these overloads clashing with the ones above, because both list
 * types erase to List.
 */
@JvmName("item_2")
fun List<InstallerVehicleModuleDriverConfig>.item(withId: Int?): InstallerVehicleModuleDriverConfig? = find { it.id == withId }
@JvmName("item_3")
fun List<InstallerVehicleModuleDriverConfig>.item(withTitle: String?): InstallerVehicleModuleDriverConfig? = find { it.title == withTitle }
