/*
 * Holds the UUIDs and builds the services for a BLE GATT server. One service is an empty primary
 * service, and the other has a single writable characteristic. Each call creates a new service
 * object. Every UUID uses the Bluetooth base UUID suffix.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.gattserver

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import java.util.UUID

@TargetApi(18)
object UnitGATTProfile {
    val UNIT_SERVICE = UUID.fromString("0009C97E-0000-1000-8000-00805f9b34fb")
    val WRITABLE_SERVICE = UUID.fromString("0000181C-0000-1000-8000-00805f9b34fb")
    val WRITABLE_CHARACTERISTIC = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb")
    val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    fun createSearchableService(): BluetoothGattService {
        return BluetoothGattService(
            UNIT_SERVICE,
            BluetoothGattService.SERVICE_TYPE_PRIMARY
        )
    }

    fun createWritableService(): BluetoothGattService {
        val service = BluetoothGattService(
            WRITABLE_SERVICE,
            BluetoothGattService.SERVICE_TYPE_PRIMARY
        )

        // Writes are allowed, but the characteristic has no read or notify property and gets no
        // descriptor.
        val characteristic = BluetoothGattCharacteristic(
            WRITABLE_CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )

        service.addCharacteristic(characteristic)
        return service
    }
}
