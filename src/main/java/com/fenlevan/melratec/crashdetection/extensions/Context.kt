package com.fenlevan.melratec.crashdetection.extensions

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import com.fenlevan.melratec.crashdetection.RSTService

/**
 * Sends an ongoing notification with the provided parameters.
 *
 * This function sends an ongoing notification to the user.
 *
 * @param title The title of the notification.
 * @param text The text of the notification.
 * @param icon The resource ID of the notification icon.
 * @param muted Indicates whether the notification sound should be muted.
 * @param channelId The ID of the notification channel.
 * @param channelTitle The title of the notification channel.
 */
fun Context.sendOngoingNotification(
    title: String,
    text: String,
    @DrawableRes icon: Int,
    muted: Boolean = false,
    channelId: String,
    channelTitle: String
) {
    val mNotifyMgr: NotificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val intent = Intent(
        this,
        RSTService::class.java
    )

    val pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    // The ID is fixed, so each call replaces the notification left by the previous call instead of
    // adding another.
    val notificationID: Int = 1
    mNotifyMgr.notify(
        notificationID, this@sendOngoingNotification.createNotification(
            pendingIntent,
            title,
            text,
            true,
            icon,
            muted,
            channelId,
            channelTitle
        )
    )
}

/**
 * Creates a notification with the specified parameters.
 */
fun Context.createNotification(
    intent: PendingIntent,
    title: String,
    text: String,
    ongoing: Boolean,
    @DrawableRes icon: Int,
    muted: Boolean = false,
    channelId: String,
    channelTitle: String
): Notification {
    val mNotifyMgr: NotificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Channels exist only from API 26. On older versions the channelId passed to the builder is
    // ignored, and sound is controlled by the builder defaults below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val importance = NotificationManager.IMPORTANCE_HIGH

        // Re-creating an existing channel keeps its original sound and importance, so muted only
        // takes effect the first time a channelId is used.
        val mChannel = NotificationChannel(channelId, channelTitle, importance)
        if (muted) {
            mChannel.setSound(null, null)
        }
        mNotifyMgr.createNotificationChannel(mChannel)
    }

    val mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
    // DEFAULT_ALL turns on sound, vibration and lights. Skipping it keeps muted notifications
    // silent on pre-26 devices.
    if (!muted) {
        mBuilder.setDefaults(Notification.DEFAULT_ALL)
    }
    mBuilder.setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(icon)
        .setTicker(title)
        .setContentTitle(title)
        .setContentText(text)
        .setOngoing(ongoing)
        .setContentIntent(intent)

    val notification = mBuilder.build()
    if (ongoing) {
        // Plain assignment makes FLAG_ONGOING_EVENT the only flag, which clears the auto-cancel
        // flag the builder set.
        notification.flags = Notification.FLAG_ONGOING_EVENT
    }
    return notification
}
