package com.fenlevan.scorpionapp.ui.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.domain.AlertEventRepository
import com.fenlevan.scorpionapp.ui.home.VehicleAlertDialog

/**
 * Receives what NotificationHandlerService sends for a pushed alert: the notification's confirm
 * and deny actions acknowledge the alert, and a received alert is shown in the app.
 */
class AlertBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val alertId = intent.getStringExtra("alertId") ?: return
        val vehicleId = intent.getStringExtra("vehicleId") ?: return
        when (intent.action) {
            "broadcast_alert_confirm", "broadcast_alert_deny" -> {
                AlertEventRepository.acknowledge(alertId.toInt(), intent.action == "broadcast_alert_confirm")
                // The service posts every alert under notification id 0.
                NotificationManagerCompat.from(context).cancel(0)
            }
            "broadcast_alert_received" -> VehicleAlertDialog.show(App.instance, alertId, vehicleId)
        }
    }
}
