/*
 * Launches the location permission activity and waits for it to broadcast a granted or denied
 * action, then runs the matching success or failure callback.
 */
package com.fenlevan.scorpionapp.ui.map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import org.jetbrains.anko.startActivity

class LocationPermissionChecker(private val context: Context?, private val success:() ->Unit, private val failure:() ->Unit)  {
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when(action) {
                BROADCAST_PERMISSIONS_GRANTED -> {
                    success()
                }
                BROADCAST_PERMISSIONS_DENIED -> {
                    failure()
                }
            }
            // The receiver is unregistered after the first broadcast, so each checker delivers at
            // most one outcome.
            context.unregisterReceiver(this)
        }
    }
    init {
        context?.let {
            // One receiver is registered for both actions; with a null context nothing is
            // registered and no activity starts.
            it.registerReceiver(receiver, IntentFilter(BROADCAST_PERMISSIONS_GRANTED))
            it.registerReceiver(receiver, IntentFilter(BROADCAST_PERMISSIONS_DENIED))
        }
        // Permission is requested as soon as the checker is built, so creating one is enough to
        // start the flow.
        requestPermissions()

    }
    protected fun finalize() {
        try {
            // Errors from unregistering a receiver that onReceive already removed are swallowed.
            context?.unregisterReceiver(receiver)
        } catch (e: Exception) {
            // already unregistered
        }
    }

    fun requestPermissions() {
        context?.startActivity<LocationPermissionsActivity>()
    }

    companion object {
        const val REQUEST_LOCATION = 99
        const val BROADCAST_PERMISSIONS_GRANTED = "permissions_granted"
        const val BROADCAST_PERMISSIONS_DENIED = "permissions_denied"
    }



}
