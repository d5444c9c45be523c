/*
 * Shows Bluetooth trackers found by a scan in a list, newest first. onCreate connects a
 * DebugAdapter to the recycler view and creates a BluetoothHelper whose tracker callback feeds
 * that adapter. onResume closes the screen on devices without Bluetooth LE, and onDestroy stops
 * the scan.
 */
package com.melratec.installer.debug

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.helpers.BluetoothHelper

class DebugActivity : BaseActivity() {

    var bluetoothHelper: BluetoothHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = DebugAdapter(ArrayList())
        bluetoothHelper = BluetoothHelper(this)
        // Each found tracker is prepended through the adapter, so the latest one appears at the
        // top.
        bluetoothHelper?.setOnTrackerFoundListener { newTracker ->
            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter as DebugAdapter
            adapter.addItem(newTracker)
        }
        // When scanning is not possible, the listener stays set but no scan starts.
        if (bluetoothHelper?.canScan() == false) {
            return
        }
        bluetoothHelper?.startScan()
    }

    override fun onResume() {
        super.onResume()
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        bluetoothHelper?.stopScan()
    }
}
