/*
 * Emulates a vehicle unit over Bluetooth LE so that a phone can find it and write to it. Clicking
 * the vehicle button stops any running services and opens SelectVehicleActivity. The activity then
 * waits for that screen's broadcast, which supplies the chosen Vehicle and calls start(). start()
 * turns Bluetooth on if needed, then advertises a service UUID built from the vehicle's unit id
 * and opens a GATT server whose second service is added only after the first is confirmed. Adapter
 * on/off broadcasts restart or stop both services, and every event is logged and appended to the
 * on-screen status box.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ParcelUuid
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.gattserver.UnitGATTProfile
import com.fenlevan.scorpionapp.ui.util.JLog
import com.melratec.installer.data.hexToByteArray
import com.melratec.installer.extensions.toHexString
import com.melratec.utils.registerReceiver
import com.melratec.utils.toTime

import java.nio.ByteBuffer
import java.util.Date

import org.jetbrains.anko.startActivity
import org.json.JSONObject

class UnitEmulatorActivity : Activity() {
    /**
     * Assigned by startServer and reused by the callbacks to add the second service and send write
     * responses.
     */
    private var bluetoothGattServer: BluetoothGattServer? = null
    /**
     * These flags stop a receiver from being registered twice, and stop onDestroy from
     * unregistering one that was never registered, which would throw.
     */
    private var bluetoothReceiverRegistered = false
    private var vehicleReceiverRegistered = false
    private lateinit var bluetoothManager: BluetoothManager

    /**
     * The setter writes to the button, so it may only be assigned after setContentView has run.
     * Assigning null leaves the button with no text.
     */
    var selectedVehicle: Vehicle? = null
        set(newValue) {
            field = newValue

            val vehicle = findViewById<Button>(R.id.vehicle)
            vehicle.text = newValue?.let { "${it.alias} - ${it.registration}" }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unit_emulator)
        addToStatus("Initializing")

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        // Advertising and the server stop first, so the old UUID stops being advertised while
        // another vehicle is picked. The receiver is registered here to catch the picker's result
        // broadcast.
        findViewById<Button>(R.id.vehicle).setOnClickListener {
            stopServer()
            stopAdvertising()
            startActivity<SelectVehicleActivity>()
            registerReceiver(this, receiver, listOf("broadcast_vehicle_selected"))
            vehicleReceiverRegistered = true
        }
    }

    /**
     * Called only from the vehicle broadcast, so selectedVehicle is already set when advertising
     * builds its UUID.
     */
    fun start() {
        val bluetoothAdapter = bluetoothManager.adapter

        if (!checkBluetoothSupport(bluetoothAdapter)) {
            finish()
            return
        }

        // start() runs again after each vehicle pick, and this flag keeps the state receiver to a
        // single registration.
        if (!bluetoothReceiverRegistered) {
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            registerReceiver(bluetoothReceiver, filter)
            bluetoothReceiverRegistered = true
        }

        // enable() returns before the adapter is on, so in that branch the services start later in
        // bluetoothReceiver, when STATE_ON arrives.
        if (!bluetoothAdapter.isEnabled) {
            addToStatus("Bluetooth is currently disabled...enabling")
            bluetoothAdapter.enable()
        } else {
            addToStatus("Bluetooth enabled...starting services")
            startAdvertising()
            startServer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val bluetoothAdapter = bluetoothManager.adapter

        // Stopping is only attempted while the adapter is on. Receivers are unregistered either
        // way.
        if (bluetoothAdapter.isEnabled) {
            stopServer()
            stopAdvertising()
        }

        if (bluetoothReceiverRegistered) unregisterReceiver(bluetoothReceiver)
        if (vehicleReceiverRegistered) unregisterReceiver(receiver)
    }

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If the intent lacks the state extra, it defaults to STATE_OFF and is handled as a
            // shutdown. Transitional states such as turning on or off are ignored.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
                BluetoothAdapter.STATE_ON -> {
                    startAdvertising()
                    startServer()
                }
                BluetoothAdapter.STATE_OFF -> {
                    stopServer()
                    stopAdvertising()
                }
                else -> {}
            }
        }
    }

    /**
     * A null adapter means the device has no Bluetooth at all. BLE support is checked separately
     * through the package manager feature.
     */
    private fun checkBluetoothSupport(bluetoothAdapter: BluetoothAdapter?): Boolean {
        bluetoothAdapter ?: run {
            addToStatus("Bluetooth is not supported")
            return false
        }

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            addToStatus("Bluetooth LE is not supported")
            return false
        }

        return true
    }

    private fun startAdvertising() {
        val bluetoothAdapter = bluetoothManager.adapter
        val bluetoothLeAdvertiser = bluetoothAdapter.bluetoothLeAdvertiser

        if (bluetoothLeAdvertiser != null) {
            // A timeout of 0 keeps advertising running until stopAdvertising is called. The
            // advertisement must be connectable so that phones can open the GATT server.
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setConnectable(true)
                .setTimeout(0)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .build()

            val buffer = ByteBuffer.allocate(24).apply {
                put(9)
                put(201.toByte())
                put(126)
                put(131.toByte())
                put(206.toByte())
                put(50)
                put(64)
            }

            // Service UUID is derived from the selected vehicle's unit id
            val prefixInt = String.format("%08x", selectedVehicle?.unitId ?: 0)
            // The unit id fills the first 32 bits of the Bluetooth base UUID. For example, unitId
            // 4660 formats as 00001234, giving 00001234-0000-1000-8000-00805f9b34fb.
            val vehicleDevice = "$prefixInt-0000-1000-8000-00805f9b34fb"

            val data = AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .addManufacturerData(0x210E, "09C97E83CE3240".hexToByteArray())
                .addServiceUuid(ParcelUuid.fromString(vehicleDevice))
                .build()

            addToStatus("Advertising service 0x$prefixInt")

            // The result arrives later in advertiseCallback, not through a return value.
            bluetoothLeAdvertiser.startAdvertising(settings, data, advertiseCallback)
        } else {
            addToStatus("Failed to create advertiser")
        }
    }

    /**
     * Stopping needs the same callback object that was passed to startAdvertising, which is why it
     * is kept in a field.
     */
    private fun stopAdvertising() {
        val bluetoothAdapter = bluetoothManager.adapter
        val bluetoothLeAdvertiser = bluetoothAdapter.bluetoothLeAdvertiser

        if (bluetoothLeAdvertiser != null) {
            bluetoothLeAdvertiser.stopAdvertising(advertiseCallback)
        } else {
            addToStatus("Failed to create advertiser")
        }
    }

    private val advertiseCallback: AdvertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            addToStatus("LE Advertise Started.")
        }

        override fun onStartFailure(errorCode: Int) {
            addToStatus("LE Advertise Failed: $errorCode")
        }
    }

    /**
     * Only the searchable service is added here. Android's GATT server handles one addService at a
     * time, so the writable service waits for onServiceAdded.
     */
    private fun startServer() {
        bluetoothGattServer = bluetoothManager.openGattServer(this, gattServerCallback)
        bluetoothGattServer!!.addService(UnitGATTProfile.createSearchableService())
    }

    private fun stopServer() {
        bluetoothGattServer?.close()
    }

    private val gattServerCallback: BluetoothGattServerCallback =
        object : BluetoothGattServerCallback() {
            override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    addToStatus("BluetoothDevice CONNECTED: $device")
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    addToStatus("BluetoothDevice DISCONNECTED: $device")
                }
            }

            // Once the searchable service with UUID UNIT_SERVICE is confirmed, the writable
            // service is queued. Confirmation of any other service adds nothing.
            override fun onServiceAdded(status: Int, service: BluetoothGattService?) {
                super.onServiceAdded(status, service)

                if (service?.uuid == UnitGATTProfile.UNIT_SERVICE) {
                    bluetoothGattServer!!.addService(UnitGATTProfile.createWritableService())
                }
            }

            override fun onCharacteristicWriteRequest(
                device: BluetoothDevice?,
                requestId: Int,
                characteristic: BluetoothGattCharacteristic?,
                preparedWrite: Boolean,
                responseNeeded: Boolean,
                offset: Int,
                value: ByteArray?
            ) {
                // Any value written to the writable characteristic is accepted and logged as an
                // unlock, without checking its contents. Writes to other characteristics are only
                // logged.
                if (characteristic?.uuid == UnitGATTProfile.WRITABLE_CHARACTERISTIC) {
                    addToStatus("Received characteristic write request ${value?.toHexString()}")

                    addToStatus("UNLOCKED!")

                    if (responseNeeded) {
                        // The response acknowledges the write with GATT_SUCCESS at offset 0 and
                        // sends no payload.
                        bluetoothGattServer?.sendResponse(
                                device,
                                requestId,
                                BluetoothGatt.GATT_SUCCESS,
                                0,
                                null
                            )
                    }
                } else {
                    addToStatus("Wrong characteristic UUID")
                }
            }
        }


    /**
     * The broadcast's extras must hold the vehicle as a JSON string under SELECTED_VEHICLE_KEY. If
     * the extra is missing, the non-null assertions throw. The receiver unregisters itself after
     * one use and clears the flag, so the next button click can register it again.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            selectedVehicle = Vehicle(JSONObject(intent.extras!!.getString(SelectVehicleActivity.SELECTED_VEHICLE_KEY)!!))

            start()
            context.unregisterReceiver(this)
            vehicleReceiverRegistered = false
        }
    }

    /**
     * GATT and advertise callbacks can run off the main thread, so the append to the status box is
     * posted to the UI thread. Each line is prefixed with the current time.
     */
    private fun addToStatus(message: String) {
        JLog.e(message)
        runOnUiThread {
            findViewById<EditText>(R.id.status).append("${Date().toTime()}: $message\n")
        }
    }
}
