/*
 * Shows a single-choice dialog of battery types as soon as it is constructed, with the current
 * type pre-checked.
 */
package com.fenlevan.scorpionapp.ui.vehicle.details

import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.App
import com.melratec.utils.getActivity
import com.melratec.utils.getText

class BatteryTypeDialog(val batteryTypes: List<Vehicle.BatteryType>, val selected: Vehicle.BatteryType?, onSelected: (Vehicle.BatteryType) -> Unit) {

    private val alertDialog = run {
        // indexOf returns -1 when selected is null or not in the list, so no item is checked.
        val index = batteryTypes.indexOf(batteryTypes.filter { it == selected }.firstOrNull())
        // Throws if there is no current activity.
        val activity =  App.instance.getActivity()!!

        // onSelected runs on every tap, before OK or Cancel is pressed, and both buttons only
        // dismiss. Labels come from toString in list order.
        AlertDialog.Builder(activity, R.style.AlertDialog)
                .setSingleChoiceItems(batteryTypes.filter { batteryTypes.contains(it) }.map { it.toString() }.toTypedArray(), index, { dialog, which ->
                    onSelected(batteryTypes[which])
                })
                .setNegativeButton(android.R.string.cancel.getText(), null)
                .setPositiveButton(android.R.string.ok.getText(), null)
                .setTitle(R.string.battery_types_subtitle.getText())
                .show()
    }

}
