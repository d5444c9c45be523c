/*
 * Base for soft key components that report progress: each call packs one field (state, status, log
 * line or RSSI) into a SoftKeyStatusIntent and broadcasts it through the context. The latest state
 * and status are also kept in default shared preferences, so broadcastStatus can resend them to a
 * listener that joined later.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.fenlevan.scorpionapp.ui.util.JLog

abstract class SoftKeyLogProducer(val context: Context) {

    companion object {
        const val BROADCAST_KEY = "softKeyServiceLog"
    }

    private val sharedPrefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Reads as an empty string until a state is first saved; apply writes the preference
     * asynchronously.
     */
    private var lastState: String?
        get() = sharedPrefs.getString("lastState", "")
        set(value) = sharedPrefs.edit().putString("lastState", value).apply()

    private var lastStatus: String?
        get() = sharedPrefs.getString("lastStatus", "")
        set(value) = sharedPrefs.edit().putString("lastStatus", value).apply()

    fun sendState(state: String) {
        lastState = state
        SoftKeyStatusIntent().also {
            it.state = state
            broadcast(it)
        }
        JLog.e(state)
    }

    fun sendStatus(status: String) {
        lastStatus = status
        // Statuses also go to the log file, which states do not.
        log(status)
        SoftKeyStatusIntent().also {
            it.status = status
            broadcast(it)
        }
    }

    fun log(newLine: String) {
        JLog.e(newLine)

        println(newLine)
        SoftKeyLogHandler.addLog(context, newLine) { newLog ->
            SoftKeyStatusIntent().also {
                it.log = newLog
                // The broadcast carries the timestamped line and is sent only after addLog has
                // appended it.
                broadcast(it)
            }
        }
    }

    fun rssi(rssi: Int) {
        SoftKeyStatusIntent().also {
            it.rssi = rssi
            broadcast(it)
        }
    }

    fun broadcastLog() {
        SoftKeyStatusIntent().also {
            // Reads the whole file on the calling thread.
            it.log = SoftKeyLogHandler.getLogFile(context).readText()
            broadcast(it)
        }
    }

    fun broadcastStatus() {
        SoftKeyLogHandler.addLog(context, "Last state was $lastState - last status $lastStatus")
        SoftKeyStatusIntent().also {
            it.status = lastStatus
            broadcast(it)
        }
        SoftKeyStatusIntent().also {
            it.state = lastState
            broadcast(it)
        }
    }

    private fun broadcast(intent: SoftKeyStatusIntent) {
        context.sendBroadcast(intent)
    }

}
