/*
 * Handles Firebase Cloud Messaging pushes and token refreshes for the app. When a push carries
 * both an alertId and a vehicleId, it shows a high-importance notification with confirm and deny
 * buttons, each of which sends a broadcast inside the app carrying those ids, and it also
 * broadcasts that an alert arrived. Every push is then logged through SoftKeyLogHandler and starts
 * the soft-key service. On a new token it saves the token, and unless a login is already running
 * it logs in again with the first stored credentials and logs the result.
 */
package com.fenlevan.scorpionapp.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyLogHandler
import com.melratec.utils.createIntent

class NotificationHandlerService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("DEBUG", "NOTIFICATION: $remoteMessage")

        val alertId = remoteMessage.data["alertId"]
        val vehicleId = remoteMessage.data["vehicleId"]

        // A push missing either id gets no notification or broadcasts, but it is still logged and
        // still starts the service.
        if (alertId != null && vehicleId != null) {
            // Both intents use request code 0 but have different actions, so they stay separate.
            // FLAG_UPDATE_CURRENT overwrites the extras of an earlier intent with the same action,
            // so the buttons always carry the newest alert's ids.
            val confirmPendingIntent = PendingIntent.getBroadcast(
                    this,
                    0,
                    createIntent("broadcast_alert_confirm", "alertId" to alertId, "vehicleId" to vehicleId).setPackage(packageName),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            val denyPendingIntent = PendingIntent.getBroadcast(
                    this,
                    0,
                    createIntent("broadcast_alert_deny", "alertId" to alertId, "vehicleId" to vehicleId).setPackage(packageName),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            // Notification channels exist only from API 26 (Android O) on. The channel id must
            // match the one given to the builder below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = getString(R.string.notification_channel_name)
                val description = getString(R.string.notification_channel_description)
                val channel = NotificationChannel("scorpion_alerts_notifications", name, NotificationManager.IMPORTANCE_HIGH)
                channel.description = description
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }


            val mBuilder = NotificationCompat.Builder(this, "scorpion_alerts_notifications")
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.icn_alert_notification)
                    .addAction(R.drawable.flag_transparent, getString(R.string.push_notification_alert_confirm), confirmPendingIntent)
                    .addAction(R.drawable.flag_transparent, getString(R.string.push_notification_alert_deny), denyPendingIntent)

            with(NotificationManagerCompat.from(this)) {
                // The fixed id 0 means each new alert replaces the previous notification instead
                // of adding another.
                notify(0, mBuilder.build())
            }

            sendBroadcast(createIntent("broadcast_alert_received", "alertId" to alertId, "vehicleId" to vehicleId).setPackage(packageName))
        }

        SoftKeyLogHandler.addLog(App.instance.context, "Push Notification ${remoteMessage.data}")

        App.startSoftKeyService()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is saved before the loading check, so it is kept even when the upload below is
        // skipped.
        Injector.instance.settings.fcmToken = token
        SoftKeyLogHandler.addLog(App.instance.context, "Received new fcmToken $token")


        // Skip while the auth repository is already loading
        if (AuthRepository.isLoading) return

        // If no credentials are stored, nothing is uploaded, but the saved token stays in
        // settings.
        val credentials = Injector.instance.credentials.credentials.firstOrNull() ?: return

        SoftKeyLogHandler.addLog(App.instance.context, "Uploading fcmToken")

        // The callback only logs the status; a failed upload is not retried here.
        AuthRepository.login(credentials.email, credentials.password) { status, message ->
            if (status != AuthRepository.LoginStatus.success) {
                SoftKeyLogHandler.addLog(App.instance.context, "Fcmtoken upload error $status")
            }else{
                SoftKeyLogHandler.addLog(App.instance.context, "Fcmtoken upload success")
            }
        }
    }

}
