/*
 * Disconnects a GATT connection once its RSSI has stayed below a threshold for longer than a
 * timeout, then calls onRSSIFailure.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2

import android.bluetooth.BluetoothGatt
import android.content.Context
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyLogProducer
import java.util.Date

class RSSIThresholdChecker(
    context: Context,
    val onRSSIFailure: (() -> Unit)? = null,
) : SoftKeyLogProducer(context) {
    companion object {
        /**
         * These limits live in the companion, so a change applies to every instance.
         */
        var rssiDBThreshold = -120
        var belowRSSIThresholdTimeout = 2000 // 2 Seconds
    }

    /**
     * Start time of the current run of low readings; null while the latest reading is at or above
     * the threshold.
     */
    private var firstRSSIFail: Date? = null

    fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int) {
        this.rssi(rssi)

        if (rssi < rssiDBThreshold) {
            log("Tracker is below RSSI Threshold")

            if (firstRSSIFail == null) {
                firstRSSIFail = Date()
            } else if (firstRSSIFail!!.time + belowRSSIThresholdTimeout < Date().time) {
                log("Disconnecting from tracker, been below RSSI Threshold for ${belowRSSIThresholdTimeout}ms")

                gatt?.disconnect()
                onRSSIFailure?.invoke()
            }
        } else {
            firstRSSIFail = null
        }
    }
}
