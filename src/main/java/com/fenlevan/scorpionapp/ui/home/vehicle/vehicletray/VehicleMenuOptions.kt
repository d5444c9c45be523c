/*
 * Builds the option labels for a vehicle's tray menu. It starts from six string resource ids,
 * removes some by fixed rules, driver mode and the vehicle's installed features, and maps the rest
 * to display text.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.getText

class VehicleMenuOptions {
    companion object {
        fun list(vehicle: Vehicle): List<String> {
            // Kotlin's remove on this list of Int ids removes by value, not by index. Removing an
            // id that is already gone does nothing, so the repeated removals below are harmless.
            return arrayListOf(
                R.string.vehicle_details_vehicle_details,
                R.string.vehicle_details_subscription,
                R.string.vehicle_details_message_scorpion,
                R.string.vehicle_details_modes,
                R.string.vehicle_details_g_sense,
                R.string.vehicle_details_ewm
            ).apply {
                remove(R.string.vehicle_details_message_scorpion)
                // Build flavour checks
                if("SAFEANDSOUND" == "FLEETCORE") {
                    remove(R.string.vehicle_details_subscription)
                    remove(R.string.vehicle_details_message_scorpion)
                }
                if (Injector.instance.settings.isDriverMode) {
                    remove(R.string.vehicle_details_subscription)
                    remove(R.string.vehicle_details_modes)
                }

                // On the TRAKKING branch, g-sense and EWM stay only when installed. Here the else
                // branch runs, and the last step drops subscription. A non-driver ends with
                // vehicle details and modes, and a driver ends with vehicle details only.
                when ("SAFEANDSOUND") {
                    "TRAKKING" -> {
                        if (vehicle.gSense == Vehicle.GSense.NOTINSTALLED)
                            remove(R.string.vehicle_details_g_sense)
                        if (vehicle.eWMEnabled == Vehicle.EWM.NOTINSTALLED)
                            remove(R.string.vehicle_details_ewm)
                    }
                    else -> {
                        remove(R.string.vehicle_details_g_sense)
                        remove(R.string.vehicle_details_ewm)
                    }
                }

                remove(R.string.vehicle_details_subscription)
            }.map {
                getText(it)
            }.toList()
        }
    }
}
