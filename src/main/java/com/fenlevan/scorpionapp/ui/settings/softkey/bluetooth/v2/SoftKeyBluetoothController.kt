/*
 * Drives a Bluetooth LE soft-key unlock for one tracker unit. It scans for advertisements whose
 * service UUID is derived from unitId, parses the manufacturer data into a TrackerPayload to take
 * the seed, and connects when a result passes the throttle and RSSI checks. Helper callbacks
 * registered in init report each stage through sendState, sendStatus, log and analytics. unitId
 * must be set before startScan because the scan filter reads serviceUUID only once, while tagKey
 * and phoneId must be set before dataToWrite is read.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.ParcelUuid
import android.os.Process
import com.fenlevan.scorpionapp.ui.settings.softkey.encrypt
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyLogProducer
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyNotifications
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.TrackerPayload
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.getPrettyString
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.melratec.utils.getBatteryPercentage
import com.melratec.utils.getCpuAvg
import com.melratec.utils.getMemoryUsedPercentage
import com.melratec.utils.isPowerSavingEnabled
import com.melratec.utils.vibratePhone
import com.melratec.utils.getMsUntilNow
import com.melratec.utils.getRSSItoDistance
import com.melratec.utils.getUIntArray
import com.melratec.utils.getByteArray
import com.melratec.utils.getManufacturerData
import java.util.Date
import java.util.UUID

class SoftKeyBluetoothController(context: Context) : SoftKeyLogProducer(context) {
    var connectedTracker: TrackerPayload? = null

    val bluetoothHelper: BluetoothHelper = BluetoothHelper(context)
    /**
     * Disconnects when the RSSI readings forwarded from the helper trip the checker's rule.
     */
    private val rssiChecker = RSSIThresholdChecker(context, { disconnect() })
    /**
     * Combined with the tracker's seed in dataToWrite; if either is null, nothing is produced.
     */
    var tagKey : IntArray? = null
    var phoneId : IntArray? = null
    var seed : ByteArray? = null
    /**
     * These timestamps feed the durations that log measures for the search, connection and
     * handshake stages.
     */
    var searchStarted = Date()
    var connectionStarted = Date()
    var writeStarted = Date()
    var lastScanResult = Date()
    /**
     * Set when a connection attempt starts and cleared by disconnect, so each discovery triggers
     * at most one connect call until the next disconnect.
     */
    var found = false

    /**
     * Minimum gap in milliseconds between processed scan results. lastScanResult starts at
     * construction time, so results in the first 5000 ms are dropped too.
     */
    var scanResultsThrottle = 5000

    var writableServiceUUID = UUID.fromString("0000181C-0000-1000-8000-00805f9b34fb")
    var characteristicUUID = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb")

    var rssiDBThreshold = -120
    var belowRSSIThresholdTimeout = 2000

    var connectionTimeout = 15000
    var notifications = true

    /**
     * For example, unitId 255 formats as 000000ff and gives 000000ff-0000-1000-8000-00805f9b34fb,
     * while 0 selects a fixed UUID instead.
     */
    val serviceUUID: UUID
        get() {
        return if (unitId == 0) {
            UUID.fromString("0009C97E-0000-1000-8000-00805f9b34fb")
        } else String.format("%08x", unitId)
            .plus("-0000-1000-8000-00805f9b34fb")
            .let { UUID.fromString(it) }
    }

    var unitId: Int = 0
    /**
     * The seed is encrypted as an unsigned int array with tagKey and phoneId and then converted
     * back to bytes. Each read logs or sends a status, so the getter has side effects.
     */
    val dataToWrite: DataToWrite?
        get() {
            val encrypted = seed?.getUIntArray()
            val tagKey = this@SoftKeyBluetoothController.tagKey
            val phoneId = this@SoftKeyBluetoothController.phoneId
            if(encrypted == null || tagKey == null || phoneId == null) {
                sendStatus("Data to write was empty, seed:$encrypted key:$tagKey phoneId:$phoneId");
                return null;
            }
            val valueToWrite = encrypted.encrypt(tagKey, phoneId).getByteArray()
            log("Writing")
            return DataToWrite(valueToWrite, writableServiceUUID, characteristicUUID)
        }

    private fun restartScan() {
        stopScan()
        startScan()
    }

    private val deviceInfo : String get() {
        return "Battery: " + context.getBatteryPercentage() + "%, power saving " + (if(context.isPowerSavingEnabled()) "ON" else "OFF") + ", memory: " + context.getMemoryUsedPercentage() + "% CPU avg: ${context.getCpuAvg()}"
    }
    /**
     * Results without manufacturer data or a buildable payload return before the throttle, so they
     * never reset lastScanResult.
     */
    private fun scanResult(result: ScanResult) {
        val mData = result.getManufacturerData() ?: return
            val trackerPayload = TrackerPayload.build(result.device.address, mData) ?: return

            // Worked case: a result accepted at 0 ms makes results at 3000 ms return early, and
            // one at 6000 ms is accepted and restarts the window.
            if (lastScanResult.getMsUntilNow() < scanResultsThrottle) return else lastScanResult = Date()

            log("Found tracker $unitId @${result.rssi}dB/${result.rssi.getRSSItoDistance()}x state is ${bluetoothHelper.state} ${deviceInfo}")


            // The comparison uses the threshold held by RSSIThresholdChecker.
            if (result.rssi < RSSIThresholdChecker.rssiDBThreshold) {
                log("Tracker $unitId below RSSI threshold, keep searching")
                return
            }

            // Each accepted advertisement replaces the seed, so the write uses the latest payload
            // seen.
            seed = trackerPayload.seed;


            // An open or pending link is force-closed, which also clears found.
            if (bluetoothHelper.state == BTState.CONNECTED || bluetoothHelper.state == BTState.CONNECTING) {
                disconnect(true)
            }

            // A connection attempt starts only when the helper reports searching or idle and no
            // attempt is already marked.
            if ( (bluetoothHelper.state == BTState.SEARCHING || bluetoothHelper.state == BTState.IDLE) && !found) {
                log("Search took ${Date().time - searchStarted.time}ms")
                found = true
                sendStatus("Unit ${unitId} found, Trying to connect to unit")
                sendState("Connecting")
                Analytics.getInstance().log("soft_key_unit_found", mapOf("unitId" to unitId.toString()))
                connectionStarted = Date();
                bluetoothHelper.connect(result.device)
            }
    }

    fun startScan() {

        val filters :MutableList<ScanFilter> = mutableListOf()

        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid(serviceUUID)).build()
        filters.add(filter)

        // Timing and state change only when the helper accepts the scan.
        if (bluetoothHelper.startScan(filters)) {
            searchStarted = Date()
            sendState("Searching for tracker")
            sendStatus("Searching for UnitId: $unitId")
        }
    }

    fun stopScan() {
        sendState("Stopping search")
        bluetoothHelper.stopScan()
    }

    /**
     * Order matters: the scan stops first, then the link closes and the status is blanked.
     */
    fun stop() {
        stopScan()
        disconnect()
        sendStatus("")
        sendState("Stopped")
    }

    fun destroy() {
        stop()
        stopSearchTimer()
        bluetoothHelper.destroy()
    }

    /**
     * Resetting found lets the next qualifying scan result connect again.
     */
    fun disconnect(force: Boolean = false) {
        bluetoothHelper.disconnect(force)
        found = false
    }

    init {

// A non-null error code takes precedence over any result in the same callback.
bluetoothHelper.setOnScanResult { d, e ->
    if (e != null) {
        sendState("Failed")
        sendStatus("BLE Scan Failed with code $e")
        // Codes 1 and 2 only report; 19 disconnects before rescanning; any other code just
        // rescans.
        if (e == 1) {
            log("Scan already started")
        } else if (e == 2) {
            sendStatus("Error, is Bluetooth ON and have you given the App permission to access location?")
        } else if (e == 19) {
            disconnect()
            restartScan();
        } else {
            restartScan()
        }
    } else if (d != null) {
        scanResult(d)
    }
}

bluetoothHelper.setOnDeviceConnected {
    sendState("Connected")

    Analytics.getInstance().log("soft_key_unit_connected", mapOf("unitId" to unitId.toString()))

    val pid = Process.myPid()
    log("Connected from PID ${pid} BT helper ${this.hashCode()}")

    sendStatus("Unit connected, writing to :\nService: 0x" + serviceUUID.getPrettyString() + ", characteristic: 0x" + characteristicUUID.getPrettyString())
    log("Writing handshake to " + unitId)
    log("Connected to tracker $unitId in ${connectionStarted.getMsUntilNow()}ms")
    // writeStarted marks the start of the handshake duration that the successful-write callback
    // logs.
    writeStarted = Date()

    dataToWrite;
}

// A notification and vibration are sent only when notifications is true. Codes 19 and 8 also
// disconnect, and 8 does so with force.
bluetoothHelper.setOnDeviceDisconnected { d ->
        Analytics.getInstance().log("soft_key_unit_disconnected", mapOf("unitId" to unitId.toString(), "code" to d.toString()))
        if (notifications) {
            SoftKeyNotifications.sendEvent(context, "Disconnected from tracker")
            context.vibratePhone(500)
        }

        sendState("Searching for tracker after disconnection")
        sendStatus("Searching for UnitId: $unitId")
        if (d == 19) disconnect()
        if (d == 8) disconnect(true)
    }

// Completes the flow: the unlocked state and the handshake time are reported.
bluetoothHelper.setOnSuccessfulWrite {
    sendState("Tracker Unlocked")
    sendStatus("Success writing to characteristic")
    Analytics.getInstance().log("soft_key_unit_unlocked", mapOf("unitId" to unitId.toString()))
    if(notifications) {
        SoftKeyNotifications.sendEvent(context, "Unlocked tracker")
    }

    log("Handshake done in ${writeStarted.getMsUntilNow()}ms")
    }

// Forwards the reading to the checker with a null first argument.
bluetoothHelper.setOnRSSIRead { r ->
    rssiChecker.onReadRemoteRssi(null, r)
}
        }

        fun getState() : BTState {
            return bluetoothHelper.state;
        }

        fun stopSearchTimer() {
        }

        var searchTimeout = 30000L;
    }
