/*
 * Runs a bound service that, on command, speaks an alert and then counts down from 110 to 0 in an
 * ongoing notification while waking the screen each second. The intent used to bind supplies the
 * brand, the notification channel, the spoken text and the notification template. START_SOUNDS and
 * STOP_SOUNDS messages arrive through the Messenger's handler and call start or stop. start calls
 * stop first, which cancels notifications and interrupts the current SoundThread, and only then
 * launches a new thread. The thread re-enables the keyguard lock however it exits.
 */
package com.fenlevan.melratec.crashdetection

import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.fenlevan.melratec.crashdetection.extensions.sendOngoingNotification
import java.util.Locale

class RSTService : Service() {
    /**
     * Its binder, returned from onBind, is the only route by which clients send commands to
     * IncomingHandler.
     */
    private val messenger: Messenger = Messenger(IncomingHandler())
    private var soundThread: Thread? = null
    private var brand: String = ""
    private var channelId: String = ""
    private var channelTitle: String = ""
    /**
     * Read by SoundThread on its own thread when the speech is queued.
     */
    internal var ttsText: String = ""
    private var notificationText: String = ""
    /**
     * Created on the first turnScreenOn call and reused, so the lock disabled each second is the
     * same one re-enabled when the thread ends.
     */
    private var keyguardLock: KeyguardManager.KeyguardLock? = null

    override fun onBind(intent: Intent?): IBinder? {
        // Extras are read at bind time; a null intent or a missing extra leaves an empty string.
        brand = intent?.getStringExtra("brand") ?: ""
        channelId = intent?.getStringExtra("channelId") ?: ""
        channelTitle = intent?.getStringExtra("channelTitle") ?: ""
        ttsText = intent?.getStringExtra("ttsText") ?: ""
        notificationText = intent?.getStringExtra("notificationText") ?: ""

        return this.messenger.binder
    }

    fun start() {
        // Clears earlier notifications and interrupts any running thread before a new one begins.
        this.stop()

        this.soundThread = SoundThread()
        this.soundThread!!.start()
    }

    fun stop() {
        (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // Interrupting breaks the thread out of Thread.sleep; the empty catch absorbs the
        // exception and finally re-enables the keyguard.
        this.soundThread?.interrupt()
    }

    /**
     * The no-argument Handler uses the Looper of the thread that creates it, so messages are
     * handled on that thread.
     */
    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                RSTService.START_SOUNDS -> {
                    this@RSTService.start()
                }
                RSTService.STOP_SOUNDS -> {
                    this@RSTService.stop()
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    inner class SoundThread : Thread() {
        override fun run() {
            super.run()
            try {
                var tts: TextToSpeech? = null

                // The init callback runs once the engine is ready. By then the thread is already
                // sleeping below.
                tts = TextToSpeech(this@RSTService) {
                    tts!!.language = Locale.UK

                    // Two passes queue the text, a 5000 ms pause, the text again and a second 5000
                    // ms pause.
                    listOf(0, 1).forEach { i ->
                        tts!!.speak(this@RSTService.ttsText, TextToSpeech.QUEUE_ADD, null, null)
                        tts!!.playSilentUtterance(5000, TextToSpeech.QUEUE_ADD, null)
                    }
                }

                try {
                    // Gives the queued speech 11 s before shutdown. If an interrupt cuts the wait
                    // short, the engine is still shut down.
                    Thread.sleep(11000)
                } finally {
                    tts!!.shutdown()
                }

                // Counts 110 down to 0 inclusive, which is 111 steps about one second apart. Each
                // notification shows the seconds left.
                for (i in 110.downTo(0)) {
                    sendNotification(i.toString())
                    turnScreenOn()
                    Thread.sleep(1000)
                }
            } catch (ex: Exception) {
            } finally {
                // Runs on normal completion, on interrupt and on any exception.
                keyguardLock?.reenableKeyguard()
            }
        }
    }

    private fun sendNotification(text: String) {
        // Replaces "_seconds" in the template with the count, so "Calling in _seconds" with 42
        // becomes "Calling in 42".
        applicationContext.sendOngoingNotification(
            brand,
            notificationText.replace("_seconds", text),
            R.drawable.icn_crash_notification,
            false,
            channelId,
            channelTitle
        )
    }

    private fun turnScreenOn() {
        val keyguardManager = (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
        val lock: KeyguardManager.KeyguardLock =
            keyguardLock ?: keyguardManager.newKeyguardLock("keyguard").also { keyguardLock = it }
        val powerManager =
            (getSystemService(Context.POWER_SERVICE) as PowerManager)
        // ACQUIRE_CAUSES_WAKEUP turns the screen on. acquire(1000) releases the lock after one
        // second, which matches the loop's step.
        val wake = powerManager.newWakeLock(
            PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.FULL_WAKE_LOCK,
            "scorpion:tag"
        )
        lock.disableKeyguard()
        wake.acquire(1000)

        // Builds a centred, full-width, 150-pixel-high translucent system-alert window that may
        // show over the lock screen and keep the screen on.
        val height = 150
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val pixelFormat: Int = PixelFormat.TRANSLUCENT
        val type: Int = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        val flags: Int =
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        val params = WindowManager.LayoutParams(width, height, type, flags, pixelFormat)
        params.gravity = Gravity.CENTER
    }

    companion object {
        /**
         * Matched against msg.what in IncomingHandler and sent by RSTServiceMessenger.
         */
        const val START_SOUNDS = 1
        const val STOP_SOUNDS = 2
    }
}
