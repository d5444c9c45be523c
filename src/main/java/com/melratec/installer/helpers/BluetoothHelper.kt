/*
 * Runs an unfiltered low-latency BLE scan and sorts each advertisement by the first two characters
 * of its MAC address. "E0" results become Tracker objects and reach the tracker listener only if
 * valid; "86" results become FOB objects only when their RSSI meets the shared threshold.
 * startScan first goes through hasPermissions, which asks the user to enable Bluetooth or grant
 * fine location and returns false meanwhile, so a scan starts only on a later startScan call.
 * isScanning stops a second start and is cleared by stopScan.
 */
package com.melratec.installer.helpers

import android.Manifest.permission
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.melratec.installer.data.FOB
import com.melratec.installer.data.Tracker
import com.melratec.installer.extensions.activity
import com.melratec.installer.extensions.toHexString

class BluetoothHelper(
    val context: Context?
) : BluetoothHelperInterface(context) {

    companion object {
        /**
         * Shared by every instance through the companion. A FOB at -70 dBm is dropped against -60,
         * one at -55 passes, and trackers ignore this value.
         */
        var rssiDBThreshold = -60
    }

    val REQUEST_FINE_LOCATION = 0
    val SCAN_FREC = 5000L

    /**
     * startScan and stopScan pass this same object, so the scanner can match the stop request to
     * the running scan.
     */
    val scanCallback = object : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            addScanResult(result)
        }

        // Batched results take the same path as single ones, so the same prefix and RSSI rules
        // apply.
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { addScanResult(it) }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.e("DEBUG", "BLE Scan Failed with code $errorCode")
        }

        // A result with no raw scan record bytes is skipped entirely, whatever its address.
        private fun addScanResult(result: ScanResult) {
            val data = result.scanRecord?.bytes
            val device = result.device
            val macAddress = device.address

            if (data != null) {
                // Trackers advertise with MAC addresses starting with "E0", FOBs with "86"
                if (macAddress.take(2) == "E0") {
                    Log.e("ERROW", "MAC: $macAddress " + data.toHexString())
                    val tracker = Tracker(macAddress, data)

                    // Only trackers whose parsed data passes isValid are forwarded; FOBs get no
                    // such check.
                    if (tracker.isValid()) {
                        onTrackerFoundListener?.invoke(tracker)
                    }
                }
                else if (macAddress.take(2) == "86" && result.rssi >= rssiDBThreshold) {
                    Log.e("ERROW", "FOB MAC: $macAddress " + data.toHexString() + " RSSI: " + result.rssi)
                    val fob = FOB(macAddress, data)
                    onFOBFoundListener?.invoke(fob)
                }
            }
        }
    }

    /**
     * Null when the context is null or the service is not a BluetoothManager, and canScan then
     * reports false.
     */
    var bluetoothAdapter = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    var handler: Handler? = null
    var isScanning = false
    var userSaidNo = false
    var alert: AlertDialog? = null

    override fun setOnTrackerFoundListener(listener: (Tracker) -> Unit) {
        onTrackerFoundListener = listener
    }

    override fun setOnFOBFoundListener(listener: (FOB) -> Unit) {
        onFOBFoundListener = listener
    }

    override fun canScan(): Boolean {
        // With a null context the feature check yields null rather than false, so only a missing
        // adapter makes this return false.
        return !(context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false
                || bluetoothAdapter == null)
    }

    override fun startScan() {
        // hasPermissions may already have launched a prompt, and no scan starts on this call.
        if (!hasPermissions()) {
            return
        }
        else if (!isScanning) {
            // Cleared before a scan starts, so requestBluetoothEnable no longer returns early on a
            // later call.
            userSaidNo = false

            val filter = listOf<ScanFilter>()
            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()

            // Without a scanner (the adapter is off) no scan starts, so the flag stays clear.
            bluetoothAdapter?.bluetoothLeScanner?.startScan(filter, settings, scanCallback) ?: return
            isScanning = true
        }
    }

    override fun stopScan() {
        // Stopping is attempted only while the adapter is on and has a scanner. The flag is
        // cleared in every case so that startScan can run again.
        if (isScanning
            && bluetoothAdapter?.isEnabled == true
            && bluetoothAdapter?.bluetoothLeScanner != null
        ) {
            bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
        }

        isScanning = false
        handler = null
    }

    override fun hasPermissions(): Boolean {
        // Bluetooth must be on before location is checked. Each failing step launches its own
        // request and makes the method return false.
        if (bluetoothAdapter?.isEnabled == true) {
            if (!hasLocationPermissions()) {
                requestLocationPermission()
                return false
            }
        }
        else {
            requestBluetoothEnable()
            return false
        }

        return true
    }

    private fun requestBluetoothEnable() {
        // While userSaidNo is set, no enable prompt is launched.
        if (userSaidNo) {
            return
        }
        else if (context != null && (alert == null || alert?.isShowing != true)) {
            val activity = context.activity

            // Only a window known to be hidden blocks the prompt. If the activity or its window is
            // null, the intent is still started.
            if (activity?.window?.decorView?.isShown == false) {
                return
            }

            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            context.startActivity(enableBtIntent)
        }
    }

    private fun hasLocationPermissions() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6 this is a runtime check; earlier versions return true without
            // checking.
            context?.checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
        else {
            true
        }

    private fun requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (context as? Activity)?.let {
                it.requestPermissions(arrayOf(permission.ACCESS_FINE_LOCATION), REQUEST_FINE_LOCATION)
            }
        }
    }
}
