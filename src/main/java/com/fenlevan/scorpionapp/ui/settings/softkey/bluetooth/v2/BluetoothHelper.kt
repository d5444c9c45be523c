/*
 * Wraps Bluetooth LE scanning and a single GATT connection behind the observable state (IDLE,
 * SEARCHING, CONNECTING, WRITING, CONNECTED), forwarding events to lambdas registered through the
 * setters. Scan hits flow from scanCallback to onScanResult. connect hands the device to
 * SoftKeyGattCallback, whose connected, disconnected and write events move the state and call the
 * matching registered lambda. Register callbacks before startScan or connect, since an unset
 * callback is simply skipped. destroy stops scanning, tears down the GATT callback and drops every
 * lambda.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyLogProducer
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.hasPermissions
import kotlin.properties.Delegates

class BluetoothHelper(context: Context) : SoftKeyLogProducer(context) {
    val bluetoothManager: BluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    var bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter

    /**
     * Current State of Bluetooth
     */
    var state by Delegates.observable(BTState.IDLE) { _, oldState, newState ->
        log("State has changed from $oldState to $newState")
    }

    /**
     * Called either with a result and a null error code, or with a null result and the scan error
     * code.
     */
    private var onScanResult: ((ScanResult?, Int?) -> Unit)? = null
    private var onDeviceConnected: (() -> DataToWrite?)? = null
    private var onDeviceDisconnected: ((Int) -> Unit)? = null
    private var onSuccessfulWrite: (() -> Unit)? = null
    private var onRSSIRead: ((Int) -> Unit)? = null

    /**
     * Handed back to the GATT callback on every disconnect to decide whether it reconnects.
     */
    var reconnect: Boolean = true
    private var scanCallback: ScanCallback? = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            addScanResult(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            for (result in results) addScanResult(result)
        }

        override fun onScanFailed(errorCode: Int) {
            onScanResult?.invoke(null, errorCode)
        }

        private fun addScanResult(result: ScanResult) {
            // Results arriving while a connection is being set up are dropped, so the listener
            // cannot start a second connection.
            if (state == BTState.CONNECTING) return
            onScanResult?.invoke(result, null)
        }
    }

    /**
     * Bridges GATT events to the registered lambdas and keeps state in step with the connection
     * lifecycle.
     */
    private val gattCallback = SoftKeyGattCallback(
        context,
        onDeviceConnected = {
            if (state != BTState.WRITING) {
                // Only the first connected event outside WRITING produces data; a repeat event
                // while WRITING returns null so nothing is written twice.
                var writeData: DataToWrite? = null

                state = BTState.WRITING
                // Null when no listener is registered or the listener has nothing to send.
                writeData = onDeviceConnected?.invoke()
                writeData
            } else null
        },
        onDeviceDisconnected = {
            onDeviceDisconnected?.invoke(it)

            state = BTState.SEARCHING
            // Tells the GATT callback whether to reconnect
            reconnect
        },
        onSuccessfulWrite = {
            onSuccessfulWrite?.invoke()

            state = BTState.CONNECTED
        },
        onRSSIRead = { onRSSIRead?.invoke(it) },
    )

    fun startScan(filters: MutableList<ScanFilter>): Boolean {
        // A second startScan while SEARCHING is refused, but one made while CONNECTING or
        // CONNECTED starts a new scan.
        if (state == BTState.SEARCHING) {
            log("Already scanning")

            return false
        }
        if (!bluetoothAdapter.hasPermissions(context)) {
            log("Missing Bluetooth permissions")

            return false
        }

        // bluetoothLeScanner is null when the adapter is off; then no scan starts and false is
        // returned.
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        val scanner = bluetoothAdapter.bluetoothLeScanner
        if (scanner == null) {
            log("Bluetooth scanner unavailable")

            return false
        }

        // Set only after a scanner is found, so a failed start leaves the previous state
        // untouched.
        state = BTState.SEARCHING
        scanner.startScan(filters, settings, scanCallback)

        return true
    }

    fun stopScan() {
        // The scanner is only stopped when the adapter is on, but state always returns to IDLE.
        if (bluetoothAdapter.isEnabled) {
            val scanner = bluetoothAdapter.bluetoothLeScanner
            scanner?.stopScan(scanCallback)

            log("Stopped searching")
        }

        state = BTState.IDLE
    }

    fun setOnScanResult(block: (result: ScanResult?, errorCode: Int?) -> Unit) {
        onScanResult = block
    }

    fun setOnDeviceConnected(block: () -> DataToWrite?) {
        onDeviceConnected = block
    }

    fun setOnDeviceDisconnected(block: (reason: Int) -> Unit) {
        onDeviceDisconnected = block
    }

    fun setOnSuccessfulWrite(block: () -> Unit) {
        onSuccessfulWrite = block
    }

    fun setOnRSSIRead(block: (rssi: Int) -> Unit) {
        onRSSIRead = block
    }

    fun connect(device: BluetoothDevice) {
        // Set before connecting so scan results that arrive meanwhile are ignored by
        // addScanResult.
        state = BTState.CONNECTING
        gattCallback.connect(device)
    }

    fun disconnect(force: Boolean) {
        gattCallback.disconnect(force)

        // A non-forced disconnect leaves the state unchanged here.
        if (force) {
            state = BTState.SEARCHING
        }
    }

    fun destroy() {
        stopScan()
        gattCallback.destroy()

        // Clearing the lambdas means later events reaching this object invoke nothing.
        scanCallback = null
        onScanResult = null
        onDeviceConnected = null
        onDeviceDisconnected = null
        onSuccessfulWrite = null
        onRSSIRead = null
    }
}
