/*
 * Carries the channel and notification texts kept by RSTManager.
 */
package com.fenlevan.melratec.crashdetection

data class RSTNotificationsOptions(
        val channelId: String,
        val channelTitle: String,
        val notificationTitle: String,
        val ttsText: String
)
