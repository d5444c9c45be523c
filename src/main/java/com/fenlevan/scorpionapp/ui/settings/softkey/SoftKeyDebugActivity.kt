/*
 * Lets the user view and change the Bluetooth controller's scan and write UUIDs, and shows state
 * and status text that arrives as broadcasts. onCreate builds the controller, copies its three
 * UUIDs into edit fields, registers one receiver for "fobState" and one for "fobStatus", then
 * starts scanning with the defaults. The search button parses the fields back into the controller
 * and restarts the scan. A malformed UUID stops that handler before the restart. Back press stops
 * the controller, and onDestroy destroys it and unregisters both receivers.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2.SoftKeyBluetoothController
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.registerReceiver

import java.util.UUID

class SoftKeyDebugActivity: BaseActivity() {

    /**
     * Built in onCreate, once the activity has its context, before the UUID fields are filled.
     */
    lateinit var bluetoothHelper: SoftKeyBluetoothController
    var settings: SettingsManager = Injector.instance.settings

    /**
     * Handles "fobState" broadcasts. If the "string" extra is absent, string concatenation shows
     * "Current state: null".
     */
    private val stateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val label: TextView = findViewById(R.id.stateLabel)
            label.text = "Current state: " + intent.getStringExtra("string")
        }
    }

    /**
     * Handles "fobStatus" broadcasts and shows the "string" extra unchanged, with no prefix.
     */
    private val statusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val label: TextView = findViewById(R.id.statusLabel)
            label.text = intent.getStringExtra("string")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fob)
        // The controller must exist before the edit fields are filled, because they read its UUID
        // properties.
        bluetoothHelper = SoftKeyBluetoothController(this)

        val serviceUUID: EditText = findViewById(R.id.filterServiceUUIID)
        serviceUUID.setText(bluetoothHelper.serviceUUID.toString())

        val writableServiceUUID: EditText = findViewById(R.id.writeServiceUUIID)
        writableServiceUUID.setText(bluetoothHelper.writableServiceUUID.toString())

        val characteristicUUID: EditText = findViewById(R.id.writeCharacteristicUUIID)
        characteristicUUID.setText(bluetoothHelper.characteristicUUID.toString())

        // Each receiver is registered for a single action, and onDestroy must unregister both.
        registerReceiver(this, stateReceiver, listOf("fobState"))
        registerReceiver(this, statusReceiver, listOf("fobStatus"))

        // The first scan uses the controller's default UUIDs, before the user has edited anything.
        bluetoothHelper?.startScan()

        val button = findViewById<Button>(R.id.search)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Start Scan with new UUIDs

                try {
                // For 12345678-aaaa-bbbb-cccc-dddddddddddd, shifting the high 64 bits right by 32
                // leaves 0x12345678. A first hex digit of 8 or more gives a negative Int.
                bluetoothHelper?.let {
                    val serviceUUID: EditText = findViewById(R.id.filterServiceUUIID)
                    // The filter UUID is made from unitId, its first 8 hex digits.
                    it.unitId = (UUID.fromString(serviceUUID.text.toString()).mostSignificantBits ushr 32).toInt()
                }
                bluetoothHelper?.let {
                    val writableServiceUUID: EditText = findViewById(R.id.writeServiceUUIID)
                    it.writableServiceUUID = UUID.fromString(writableServiceUUID.text.toString())
                }
                bluetoothHelper?.let {
                    val characteristicUUID: EditText = findViewById(R.id.writeCharacteristicUUIID)
                    it.characteristicUUID = UUID.fromString(characteristicUUID.text.toString())
                }
                } catch (e: IllegalArgumentException) {
                    // UUID.fromString throws on text such as "abc", and this return skips the
                    // restart, so the old scan keeps running. Fields assigned before the failing
                    // parse stay changed.
                    return
                }

                // Stopping before starting makes the next scan pick up the new unitId and UUIDs.
                bluetoothHelper?.stopScan()
                bluetoothHelper?.startScan()
            }
        })
    }

    override fun onBackPressed() {
        // The helper is stopped on back press and also in onDestroy.
        bluetoothHelper?.stop()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Runs after any stop from onBackPressed, so it also covers exits that do not use the back
        // button.
        bluetoothHelper.destroy()
        super.onDestroy()
        unregisterReceiver(stateReceiver)
        unregisterReceiver(statusReceiver)
    }

    /**
     * The toolbar is titled "FOB" and has only a back button.
     */
    override fun toolbar(): CustomToolbar {
        return CustomToolbar(this, "FOB", BackToolbarButton(this))
    }

}
