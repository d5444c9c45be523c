/*
 * Shows a dialog asking the user to confirm or deny a vehicle alert, and sends the answer as an
 * acknowledgement of that alert. When the app is in the background, show waits for a
 * "broadcast_app_foreground" broadcast and then tries again; otherwise it loads the vehicle and
 * passes its registration to showAlert, which builds the dialog.
 */
package com.fenlevan.scorpionapp.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AlertEventRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.melratec.utils.getText

class VehicleAlertDialog {

    companion object {

        fun show(context: Context, alertId: String, vehicleId: String) {
            if (App.instance.isOnBackground()) {
                // The receiver unregisters itself after its first broadcast; because it calls show
                // again, an app that is still in the background just registers a fresh receiver.
                context.registerReceiver(object : BroadcastReceiver() {
                    override fun onReceive(context1: Context, intent: Intent) {
                        VehicleAlertDialog.show(context, alertId, vehicleId)
                        context.unregisterReceiver( this )
                    }
                }, IntentFilter("broadcast_app_foreground"))
            } else {
                // Both ids are parsed with toInt, so a non-numeric id throws here; the error
                // callback is empty, so a failed load shows no dialog.
                VehicleRepository.getVehicle(vehicleId.toInt(), true,
                        { vehicle ->
                            showAlert(vehicle.registration!!, alertId.toInt())
                        },
                        {

                        })
            }
        }

        fun showAlert(registration: String, alertId: Int) {
            val context = Injector.instance.context
            AlertDialog.Builder(context, R.style.AlertDialog).apply {
                setNegativeButton(R.string.push_notification_alert_deny) { _, _ ->
                    AlertEventRepository.acknowledge(alertId, false)
                }
                setPositiveButton(R.string.push_notification_alert_confirm) { _, _ ->
                    AlertEventRepository.acknowledge(alertId, true)
                }
                setMessage(R.string.push_notification_alert_title.getText()
                        .replace("_registration", registration))
            }.show()
        }

    }

}
