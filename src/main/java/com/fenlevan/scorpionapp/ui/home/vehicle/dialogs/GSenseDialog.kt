/*
 * Shows a form dialog for a vehicle's G-Sense setting, with a switch and an emergency contact
 * number. It works directly on the vehicle passed in and fills the view once before the dialog is
 * shown. Each time the switch is turned on or off, it calls updateGSense with no callbacks.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs

import android.view.LayoutInflater
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.settings.accountsettings.PhoneDialog
import com.fenlevan.scorpionapp.ui.util.views.FormDialog

class GSenseDialog (val vehicle: Vehicle) {

    val formDialog = FormDialog(null)
    val settings = Injector.getInstance().settings
    val context = Injector.getInstance().context

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_g_sense, null)
        setVehicle(vehicle, view)
        formDialog.addView(view)
        view.findViewById<TextView>(R.id.emergencyContact).setOnClickListener {
            // The new number is only stored on vehicle and shown in the view. No repository call
            // is made.
            PhoneDialog(vehicle.gSenseNumber) { number ->
                vehicle.gSenseNumber = number
                setVehicle(vehicle, view)
            }
        }

        // This listener stays attached. The redraw in the phone callback sets isChecked to the
        // value it already has, so it does not fire the listener.
        view.findViewById<Switch>(R.id.gSenseSwitch).setOnCheckedChangeListener { _, isChecked ->
            vehicle.gSense = if (isChecked) Vehicle.GSense.ACTIVE else Vehicle.GSense.INACTIVE
            // Both callbacks are null, so the view is not refreshed from the result.
            VehicleRepository.updateGSense(vehicle, null, null)
        }

        formDialog.show()
    }

    fun  setVehicle(vehicle: Vehicle, view: View) {
        view.findViewById<TextView>(R.id.emergencyContact).text = vehicle.gSenseNumber
        view.findViewById<Switch>(R.id.gSenseSwitch).isChecked = vehicle.gSense == Vehicle.GSense.ACTIVE
    }

}
