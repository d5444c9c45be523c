package com.melratec.utils

import android.bluetooth.le.ScanResult

import androidx.core.util.forEach

/**
 * Get the first manufacturer data entry of a device.
 */
val ScanResult.manufacturerData: ByteArray?
    get() {
        val manufacturerSpecificData = scanRecord?.manufacturerSpecificData ?: return null
        // The inline lambda's return leaves the getter on the first entry; an empty array gives
        // null.
        manufacturerSpecificData.forEach { _, value -> return value }
        return null
    }

@JvmName("manufacturerDataOf")
fun ScanResult.getManufacturerData() = manufacturerData
