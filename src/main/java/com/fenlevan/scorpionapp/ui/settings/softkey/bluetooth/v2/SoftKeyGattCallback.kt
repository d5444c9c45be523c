package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyGattErrorCodes
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyLogProducer
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.isWritable
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.isWritableWithoutResponse
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.subscribe
import java.util.Date
import java.util.Timer
import kotlin.concurrent.timer

/**
 * BLE GATT callback. The current implementation accepts a single service and characteristic to write to.
 *
 * @param context [Context]
 * @param onDeviceConnected Function that is called when the device is connected. It should return the [DataToWrite] to be written. If the function returns
 * null, no data will be written.
 * @param onDeviceDisconnected optional function that is called when the device is disconnected. If true is returned, the app will attempt to re-connect.
 * @param onSuccessfulWrite optional function that is called when a write completes
 * @param onRSSIRead optional function that is called when RSSI is read
 */
class SoftKeyGattCallback constructor(
    context: Context,
    val onDeviceConnected: () -> DataToWrite?,
    var onDeviceDisconnected: ((Int) -> Boolean)? = null,
    var onSuccessfulWrite: (() -> Unit)? = null,
    var onRSSIRead: ((Int) -> Unit)? = null
) : SoftKeyLogProducer(context) {

    private var gattCallback = GattCallback()
    var reconnect: Boolean = true
    var isConnected: Boolean = false
    var subscribedCharacteristic: BluetoothGattCharacteristic? = null
    var dataToWrite: DataToWrite? = null
    var rssiTimer: Timer

    init {
        reconnect = true
        // Polls the RSSI of the connected device every 5 seconds
        rssiTimer = timer(startAt = Date(), period = 5000) {
            try {
                if (isConnected) {
                    gattCallback.gatt?.readRemoteRssi()
                }
            } catch (ex: Exception) {
                // Any exception cancels this timer for good, so RSSI stops being polled until a
                // new callback is created.
                cancel()
            }
        }
    }

    /**
     * Connect to a BLE device
     *
     * @param device [BluetoothDevice] the device to connect to
     */
    fun connect(device: BluetoothDevice) {
        // With autoConnect set to true, Android waits for the device to come into range instead of
        // failing after a short timeout.
        gattCallback.gatt = device.connectGatt(context, true, gattCallback)
        reconnect = true
    }

    /**
     * Disconnect from a BLE device
     *
     * @param force if true, [BluetoothGatt] will be closed immediately, otherwise it will disconnect
     */
    fun disconnect(force: Boolean) {
        if (isConnected) {
            reconnect = false
            // Disconnecting lets STATE_DISCONNECTED arrive and onDeviceDisconnected decide.
            // Closing releases the client at once, so that callback may never run.
            if (!force) {
                gattCallback.gatt?.disconnect()
            } else {
                gattCallback.gatt?.close()
            }
        } else {
            reconnect = false
            gattCallback.gatt?.close()
        }
    }

    private fun error(gatt: BluetoothGatt?, text: String) {
        sendStatus(text)
        // Disconnecting here leads to the STATE_DISCONNECTED branch, where onDeviceDisconnected
        // chooses whether to reconnect.
        gatt?.disconnect()
    }

    /**
     * Close the [BluetoothGatt]
     */
    fun destroy() {
        gattCallback.gatt?.close()
        // Clearing the reference makes later disconnect calls and timer ticks do nothing.
        gattCallback.gatt = null
        rssiTimer.cancel()
    }

    private inner class GattCallback : BluetoothGattCallback() {
        var gatt: BluetoothGatt? = null

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // A null result means the device is ignored: the connection is closed, it is
                    // not marked connected and no discovery starts.
                    dataToWrite = onDeviceConnected()
                    if (dataToWrite == null) {
                        gatt.close()
                        return
                    }
                    log("GATT server ${gatt.hashCode()} GATT callback ${this.hashCode()}")
                    isConnected = true
                    // Stored so disconnect, destroy and the RSSI timer can reach this connection.
                    this.gatt = gatt
                    gatt.discoverServices()
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    isConnected = false
                    log(
                        "GATT Error $status: ${
                            SoftKeyGattErrorCodes.message(
                                status
                            )
                        }"
                    )
                    // Only an explicit true reconnects on the same GATT object, and not after a
                    // disconnect asked for here. A null callback or false closes it.
                    if (onDeviceDisconnected?.invoke(status) == true && reconnect) {
                        gatt.connect()
                    } else {
                        gatt.close()
                    }
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                error(gatt, "Error finding services")
                return
            }

            if (dataToWrite == null) {
                sendStatus("Data to write was empty")
                return
            }

            val service =
                gatt.getService(dataToWrite!!.service)
            if (service == null) {
                error(gatt, "Error finding service")
                return
            }

            val characteristic =
                service.getCharacteristic(dataToWrite!!.characteristic)
            if (characteristic == null || (!characteristic.isWritable && !characteristic.isWritableWithoutResponse)) {
                error(gatt, "Error finding writable characteristic")
                return
            }

            // If both write types are supported, the acknowledged write is preferred.
            characteristic.writeType =
                when {
                    characteristic.isWritable -> BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    characteristic.isWritableWithoutResponse -> BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    else -> error("Characteristic ${characteristic.uuid} cannot be written to")
                }

            // The payload must be set on the characteristic before writing, because
            // writeCharacteristic sends the characteristic's current value.
            characteristic.value = dataToWrite!!.data
            gatt.writeCharacteristic(characteristic)
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                error(gatt, "Error finding characteristics")
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)

            if (status != BluetoothGatt.GATT_SUCCESS) {
                error(gatt, "Error writing to characteristic: ${SoftKeyGattErrorCodes.message(status)}")
                return
            }

            // After the write, notifications are enabled on the same characteristic and it is
            // remembered as the subscribed one.
            onSuccessfulWrite?.let { it() }
            characteristic?.subscribe(gatt)
            subscribedCharacteristic = characteristic
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            super.onCharacteristicChanged(gatt, characteristic)
            log("Tracker notification received on GATT server ${gatt?.hashCode() ?: 0} GATT callback ${this.hashCode()}")
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
            super.onReadRemoteRssi(gatt, rssi, status)
            if (gatt == null) {
                log("RSSI gatt is null")
                return
            }
            // Drops RSSI results that arrive after a disconnect has been seen.
            if (!isConnected) return

            onRSSIRead?.let { it(rssi) }
        }
    }
}
