/*
 * Shows a form dialog for a vehicle's EWM alert setting, with a switch, an SMS number field and a
 * cancel button. On construction it builds the view and fetches a fresh copy of the vehicle, which
 * becomes `current`; every handler reads and writes that same object. Turning the switch on or off
 * sends an update only if an SMS number is set. setVehicle redraws the view from a vehicle and
 * shows either the switch or the pending-command controls.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.settings.accountsettings.PhoneDialog
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast

class EWMDialog (val vehicle: Vehicle) {

    val formDialog = FormDialog(null)
    val settings = Injector.getInstance().settings
    val context = Injector.getInstance().context
    val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_ewm, null)

    /**
     * Holds the constructor argument until getVehicle's callback replaces it. Phone edits and
     * toggles change this object in place.
     */
    private var current: Vehicle = vehicle

    /**
     * setVehicle removes this listener while it sets isChecked, so redrawing the view does not
     * send an update.
     */
    private val listener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (current.eWMSMSNumber != null ) {
            // This is set on current before updateEWM is called, so the repository receives the
            // new value.
            current.eWMEnabled = if (isChecked) Vehicle.EWM.ACTIVE else Vehicle.EWM.INACTIVE
            // The first callback shows the same controls that setVehicle shows when
            // isCommandPending() is true.
            VehicleRepository.updateEWM(current, {
                view.findViewById<TextView>(R.id.notAvailable).setVisible(true)
                view.findViewById<SwitchCompat>(R.id.ewmAlertsSwitch).setVisible(false)
                view.findViewById<Button>(R.id.cancel).setVisible(true)
            }, null)
        } else{
            // No SMS number set: revert the toggle and tell the user
            buttonView.isChecked = !isChecked;
            val msg = view.context.getString(R.string.vehicle_details_ewm_error_number)
            DropdownToast.show(2, msg)
        }
    }

    init {
        // setVehicle is not called before this callback runs, so until then the view shows the
        // layout's defaults.
        VehicleRepository.getVehicle(vehicle.id,false,{ vehicle ->
            current = vehicle
            setVehicle(vehicle, view)
        } , { })

        formDialog.addView(view)
        view.findViewById<TextView>(R.id.phone).setOnClickListener {
            // The chosen number is only stored on current and shown in the view. No repository
            // call is made here.
            PhoneDialog(current.eWMSMSNumber) { number ->
                current.eWMSMSNumber = number
                setVehicle(current, view)
            }
        }

        view.findViewById<Button>(R.id.cancel).setOnClickListener {
            // The vehicle returned by the callback replaces current, and the view is redrawn from
            // it.
            VehicleRepository.cancelEWM(current ,{vehicle ->
                current = vehicle
                setVehicle(vehicle, view)
            }, null)
        }

        view.findViewById<SwitchCompat>(R.id.ewmAlertsSwitch).setOnCheckedChangeListener (listener)

        formDialog.show()
    }

    fun setVehicle(vehicle: Vehicle, view: View) {
        // Detach the listener so updating the switch state doesn't send an update
        view.findViewById<SwitchCompat>(R.id.ewmAlertsSwitch).setOnCheckedChangeListener(null);
        view.findViewById<SwitchCompat>(R.id.ewmAlertsSwitch).isChecked = vehicle.eWMEnabled == Vehicle.EWM.ACTIVE
        view.findViewById<TextView>(R.id.phone).text = vehicle.eWMSMSNumber
        view.findViewById<SwitchCompat>(R.id.ewmAlertsSwitch).setOnCheckedChangeListener(listener);
        // For example, a pending command shows notAvailable and cancel and hides the switch. With
        // no pending command, the switch shows and the other two hide.
        view.findViewById<TextView>(R.id.notAvailable).setVisible(vehicle.isCommandPending())
        view.findViewById<SwitchCompat>(R.id.ewmAlertsSwitch).setVisible(!vehicle.isCommandPending())
        view.findViewById<Button>(R.id.cancel).setVisible(vehicle.isCommandPending())
    }


}
