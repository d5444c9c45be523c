package com.fenlevan.scorpionapp.ui.menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository

/**
 * On every vehicles broadcast, reloads the (cached) vehicles and updates the menu's active-modes
 * banner.
 */
class MenuActivityReceiver(private val menu: MenuActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        VehicleRepository.getVehicles({ vehicles -> menu.checkActiveModesInVehicles(vehicles) }, null)
    }
}
