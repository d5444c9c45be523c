/*
 * Pairs a map screen's view and presenter. The presenter follows map readiness and lifecycle
 * calls, and the view draws MapItems, moves the map, opens a vehicle tray, sets the title and
 * shows errors or a group-only message.
 */
package com.fenlevan.scorpionapp.ui.vehicles.vehicle

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.map.MapItem

interface VehicleContract {

    interface View {
        fun initFragments()
        fun showVehicleTrayWithVehicle(vehicle: Vehicle)
        fun drawItems(items: List<MapItem>)
        fun moveMap(lat: Double, lng: Double, zoom: Float)
        fun showNoSubscriptionError()
        fun showNoPositionError()
        fun showPrivacyError()
        fun setToolbarTitle(title: String)
        fun showOnlyGroupVehiclesMessage(groupName: String)
    }

    interface Presenter {
        fun mapReady()
        fun onResume()
        fun onPause()
        fun onDestroy()
    }
}
