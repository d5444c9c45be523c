/*
 * Starts or stops the soft key service as the Bluetooth adapter turns on or off, and logs each
 * decision to the soft key log first; nothing happens unless a soft key is set and enabled in the
 * injected settings.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector

class BluetoothBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null || intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
        val settings = Injector.instance.settings
        if (settings.softKey == null || !settings.softKeyEnabled) return

        // A missing extra gives -1, which falls to the empty branch, as the TURNING_ON and
        // TURNING_OFF states do.
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
        when (state) {
            BluetoothAdapter.STATE_ON -> {
                SoftKeyLogHandler.addLog(App.instance.context, "Calling start service because BT state changed to ON")
                App.startSoftKeyService()
            }
            BluetoothAdapter.STATE_OFF -> {
                SoftKeyLogHandler.addLog(App.instance.context, "Calling stop service because BT state changed to OFF")
                App.stopSoftKeyService()
            }
            else -> {
            }
        }
    }
}
