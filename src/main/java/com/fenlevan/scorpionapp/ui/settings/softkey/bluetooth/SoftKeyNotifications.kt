/*
 * Builds Android notifications that open MenuActivity with the "show_soft_key" extra set to true.
 * sendEvent posts a dismissible event notification under randomInt. showForeground and
 * updateForeground both post the muted ongoing status notification under id 1. showForeground is
 * called from the service to start it in the foreground, and updateForeground then reposts id 1 to
 * change the text.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.melratec.crashdetection.extensions.createNotification
import com.melratec.utils.getText
import com.melratec.utils.randomInt

class SoftKeyNotifications {
    companion object {
        fun sendEvent(context: Context, text: String) {
            val notificationIntent = Intent(context, MenuActivity::class.java)
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            notificationIntent.putExtra("show_soft_key", true)
            // Request code 0 with an equal Intent means later calls match the same PendingIntent,
            // because extras are ignored when comparing.
            val contentIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

            val notificationManager =
                context.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager

            // The text serves as both title and body, and the notification stays dismissible and
            // audible on its own event channel.
            val notification: Notification = context.createNotification(
                contentIntent, text, text,
                ongoing = false,
                icon = R.drawable.ic_stat_brand_white_logo,
                muted = false,
                channelId = "scorpion_phone_tag_events_notifications",
                channelTitle = "Phone tag connection events"
            )
            // Posting under randomInt keeps the event apart from the status notification, which
            // uses id 1.
            notificationManager.notify(randomInt, notification)
        }

        fun showForeground(service: Service, context: Context, text: String) {
            service.startForeground(
                1,
                createOngoingNotification(context, text)
            )
        }

        fun updateForeground(context: Context, text: String) {
            val notificationManager =
                context.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
            // Reusing id 1, the id given to startForeground, replaces the foreground
            // notification's content in place.
            notificationManager.notify(1, createOngoingNotification(context, text))
        }

        /**
         * showForeground and updateForeground both build through this method, so the status
         * notification keeps the same channel, icon and tap target.
         */
        private fun createOngoingNotification(context: Context, message: String): Notification {
            val notificationIntent = Intent(context, MenuActivity::class.java)
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            notificationIntent.putExtra("show_soft_key", true)
            val contentIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

            return context.createNotification(
                contentIntent, R.string.soft_key_notification_title.getText(), message,
                ongoing = true,
                icon = R.drawable.ic_stat_brand_white_logo,
                muted = true,
                channelId = "scorpion_phone_tag_permanent_notifications",
                channelTitle = "Phone tag status notifications"
            )
        }

    }
}
