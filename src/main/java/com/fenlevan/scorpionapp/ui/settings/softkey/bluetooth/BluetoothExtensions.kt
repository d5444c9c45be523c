/*
 * Extension helpers for the Bluetooth layer: bit checks on GATT characteristic properties,
 * notification subscription through a characteristic's first descriptor, short display forms for
 * standard Bluetooth UUIDs, and a gate that checks adapter state and location permission before
 * Bluetooth work. When something is missing, the gate prompts the user to enable Bluetooth or
 * requests the permissions itself and returns false, so a true result takes a later call after the
 * user has responded.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.content.Intent
import android.os.Build
import com.fenlevan.scorpionapp.ui.util.JLog
import com.melratec.utils.getActivity
import com.melratec.utils.hasLocationPermissions
import java.util.UUID

val BluetoothGattCharacteristic.isReadable: Boolean
    get() = containsProperty(BluetoothGattCharacteristic.PROPERTY_READ)

val BluetoothGattCharacteristic.isWritable: Boolean
    get() = containsProperty(BluetoothGattCharacteristic.PROPERTY_WRITE)

val BluetoothGattCharacteristic.isWritableWithoutResponse: Boolean
    get() = containsProperty(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)

fun BluetoothGattCharacteristic.containsProperty(property: Int): Boolean {
    // Infix and binds tighter than !=, so this reads as (properties and property) != 0; e.g.
    // properties 0x0A with PROPERTY_WRITE 0x08 gives 0x08, which is true.
    return properties and property != 0
}

/**
 * Sets the local notification flag, then writes ENABLE or DISABLE to the first descriptor. With a
 * null gatt or no descriptor nothing is written.
 */
fun BluetoothGattCharacteristic.subscribe(gatt: BluetoothGatt?, subscribe: Boolean = true) {
    gatt?.setCharacteristicNotification(this, subscribe)
    val descriptor = descriptors?.firstOrNull()
    // The value is stored on the descriptor object, and writeDescriptor sends whatever value that
    // object holds.
    descriptor?.value = if (subscribe) {
        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
    } else {
        BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
    }
    if (descriptor != null) gatt?.writeDescriptor(descriptor)
}

val UUID.prettyString: String
    get() = toString().replace("-0000-1000-8000-00805f9b34fb", "")

@JvmName("prettyStringOf")
fun UUID.getPrettyString() = prettyString

fun BluetoothAdapter?.hasPermissions(context: Context): Boolean {
    // A null adapter also takes this branch. The method returns false after prompting, and true
    // only when the adapter is enabled and location permissions are held.
    if (this == null || !isEnabled) {
        val activity = getActivity(context)
        activity?.window?.decorView?.let { decorView ->
            if (!decorView.isShown) { // no enable prompt while the activity isn't visible
                return false
            }
        }

        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Needed because context may not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
        return false
    }

    if (!context.hasLocationPermissions()) {
        // Runtime requests exist only from M on, and Q alone also asks for background location.
        // Nothing is requested unless context is an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                JLog.e("5")
                (context as? Activity)?.requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION), 0)
            } else {
                JLog.e("6")
                (context as? Activity)?.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
            }
        }

        return false
    }
    return true
}

fun Application.isBluetoothOn(): Boolean {
    val adapter = BluetoothAdapter.getDefaultAdapter()
    // False when the device has no default adapter.
    return adapter?.isEnabled ?: false
}
