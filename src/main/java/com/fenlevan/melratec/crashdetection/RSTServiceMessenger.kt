/*
 * Connects a client to RSTService. bindToService copies options from RSTManager into intent extras
 * and binds. The connection callback then wraps the returned binder in a Messenger, and start and
 * stop send command messages through it. Until the connection arrives, or after a disconnect,
 * service is null and commands are dropped. unbindFromService unbinds only if bound, then stops
 * the service in every case.
 */
package com.fenlevan.melratec.crashdetection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger

class RSTServiceMessenger(private val context: Context) {
    private var isBound: Boolean = false
    /**
     * Set from the connection callback; null before connection and after disconnect.
     */
    var service: Messenger? = null
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            this@RSTServiceMessenger.service = Messenger(service)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            this@RSTServiceMessenger.service = null
        }
    }

    fun bindToService() {
        val intent = Intent(context, RSTService::class.java).apply {
            putExtra("brand", RSTManager.instance.brand)
            putExtra("channelId", RSTManager.instance.notificationOptions.channelId)
            putExtra("channelTitle", RSTManager.instance.notificationOptions.channelTitle)
            putExtra("ttsText", RSTManager.instance.notificationOptions.ttsText)
            // The title option becomes the service's countdown template, in which "_seconds" is
            // replaced by the count.
            putExtra("notificationText", RSTManager.instance.notificationOptions.notificationTitle)
        }

        this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        // Set as soon as bindService is called, before the connection callback has arrived.
        this.isBound = true
    }

    fun unbindFromService() {
        if (this.isBound) {
            this.context.unbindService(connection)
            this.isBound = false
        }
        // Stops the service even when this instance never bound it.
        this.context.stopService(Intent(context, RSTService::class.java))
    }

    fun start() {
        val msg = Message.obtain(null, RSTService.START_SOUNDS, 0, 0)
        msg.replyTo = this.service

        // With no connection yet, ?. skips the send, so the command is lost rather than queued.
        this.service?.send(msg)
    }

    fun stop() {
        val msg = Message.obtain(null, RSTService.STOP_SOUNDS, 0, 0)
        msg.replyTo = this.service

        this.service?.send(msg)
    }
}
