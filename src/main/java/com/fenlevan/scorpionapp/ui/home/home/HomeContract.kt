/*
 * Defines the contract between the home map screen and its presenter. View lists what the
 * presenter can ask the screen to do: loading state, map items, camera moves, the vehicle tray,
 * error messages, menu items and the vehicle search list. Presenter lists the map, filter, search
 * and notification events that the screen forwards.
 */
package com.fenlevan.scorpionapp.ui.home.home

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.map.MapItem

interface HomeContract {

    interface View {
        fun showLoadingIndicator(show: Boolean)
        fun showItems(items: List<MapItem>)
        fun moveToShowAll()
        fun moveCamera(lat: Double, lng: Double, zoom: Float)
        fun setFiltersButtonState(selected: Boolean)
        fun showVehicleTrayWithVehicle(vehicle: Vehicle)
        /**
         * Returns the vehicle shown in the tray, or null when the tray is hidden; the presenter
         * matches it by id to refresh the tray after a reload.
         */
        fun isVehicleTrayDisplayed(): Vehicle?
        fun hideVehicleTray()
        fun showNoPositionError()
        fun showPrivacyError()
        fun showNoSubscriptionError()
        fun showNewUserNoSubsError()
        fun hideFiltersButton()
        fun hideCrashDetectionMenuItem(hide: Boolean)
        fun hideDriverBehaviourMenuItem(hide: Boolean)
        fun showSearchVehicleList(show: Boolean)
        fun setSearchVehicles(vehicles: List<Searchable>)
        fun unfocusSearch()
        fun resetCamera()
        /**
         * The current map zoom; when focusing a vehicle, the presenter keeps this value if it is
         * above 16 and never zooms out below it.
         */
        val zoomLevel: Float
        fun initFragments()
        fun logout()
        fun showGenericError()
        fun showVehiclesError()
        fun sendUnreadBroadcast(unread: String)
    }

    interface Presenter {
        fun itemClicked(item: MapItem)
        fun mapClicked()
        fun mapReady()
        fun groupSelected(group: VehicleGroup?)
        fun viewReloaded()
        fun filterSelected()
        fun searchVehicleSelected(vehicle: Vehicle)
        /**
         * A null code hides the crash detection menu item, and only the exact code "GB" shows it.
         */
        fun countryCode(code: String?)
        fun modesUpdatedNotificationReceived()
    }

}
