package com.melratec.installer.helpers

import android.content.Context
import com.melratec.installer.data.FOB
import com.melratec.installer.data.Tracker

/**
 * Bluetooth LE scanning for trackers and FOBs. The listeners can be set as properties or through
 * the setOn… functions.
 */
abstract class BluetoothHelperInterface(context: Context?) {

    @set:JvmName("assignOnTrackerFoundListener")
    var onTrackerFoundListener: ((Tracker) -> Unit)? = null

    @set:JvmName("assignOnFOBFoundListener")
    var onFOBFoundListener: ((FOB) -> Unit)? = null

    open fun setOnTrackerFoundListener(listener: (Tracker) -> Unit) {
        onTrackerFoundListener = listener
    }

    open fun setOnFOBFoundListener(listener: (FOB) -> Unit) {
        onFOBFoundListener = listener
    }

    abstract fun canScan(): Boolean

    abstract fun startScan()

    abstract fun stopScan()

    abstract fun hasPermissions(): Boolean
}
