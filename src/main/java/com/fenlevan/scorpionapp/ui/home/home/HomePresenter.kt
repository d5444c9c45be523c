/*
 * Drives the home map screen. The constructor prepares the view and clears the shared
 * vehicle-group filter. Map, filter, group and notification events all lead to reloadVehicles,
 * which fetches vehicles from VehicleRepository and pushes map items, search entries and tray
 * updates to the view. Item clicks and search picks go through focusVehicle, which checks
 * subscription, position and privacy before moving the camera. isMapReady holds back view reloads
 * until the map is ready, and justOpened limits the fit-all camera move to the first load.
 */
package com.fenlevan.scorpionapp.ui.home.home

import android.os.Handler
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isNull
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSubscriptionValid
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSuperUser
import com.fenlevan.scorpionapp.ui.home.filters.Filter
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.map.markers.VehicleMapItem
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomePresenter(private val view: HomeContract.View) : HomeContract.Presenter {

    /**
     * Set once in mapReady and never cleared; until then viewReloaded and vehiclesUpdated do
     * nothing.
     */
    private var isMapReady = false
    /**
     * Cleared on the first showVehicles call, whatever it shows.
     */
    private var justOpened = true
    private val settings: SettingsManager = Injector.instance.settings

    init {
        view.initFragments()
        view.hideVehicleTray()
        // Resets the group on the shared Filter singleton, so each new presenter starts with no
        // group selected.
        Filter.instance.vehicleGroup = null
        view.showLoadingIndicator(true)

        val user = settings.user
        // The item is shown when the user has permission 215, when no user is stored, or when the
        // user is a super user; otherwise it is hidden.
        view.hideDriverBehaviourMenuItem(!(settings.userHasPermissionFor(215) || user == null || user.isSuperUser))
    }

    override fun itemClicked(item: MapItem) {
        // The cast expects every clicked item to carry a Vehicle; any other data throws
        // ClassCastException.
        focusVehicle(item.data as Vehicle)
    }

    override fun modesUpdatedNotificationReceived() {
        reloadVehicles()
    }

    override fun mapClicked() {
        view.showSearchVehicleList(false)
        view.hideVehicleTray()
        view.resetCamera()
    }

    override fun mapReady() {
        isMapReady = true
        view.showLoadingIndicator(false)
        reloadVehicles()
    }

    override fun groupSelected(group: VehicleGroup?) {
        Filter.instance.vehicleGroup = group
        reloadVehicles()
    }

    override fun viewReloaded() {
        if (isMapReady) {
            reloadVehicles()
        }
    }

    override fun filterSelected() {
        view.setFiltersButtonState(Filter.instance.isFiltered)
        reloadVehicles()
    }

    override fun searchVehicleSelected(vehicle: Vehicle) {
        view.showSearchVehicleList(false)
        view.unfocusSearch()
        focusVehicle(vehicle)
    }

    override fun countryCode(code: String?) {
        if (code != null) {
            view.hideCrashDetectionMenuItem(code != "GB")
        } else {
            view.hideCrashDetectionMenuItem(true)
        }
    }

    /**
     * Behaves like viewReloaded, but also turns off the loading indicator.
     */
    private fun vehiclesUpdated() {
        if (isMapReady) {
            view.showLoadingIndicator(false)
            reloadVehicles()
        }
    }

    private fun reloadVehicles() {
        VehicleRepository.getVehicles({
            // Only vehicles with a usable position and a valid subscription go on the map.
            showVehicles(Filter.instance.filter(it).filterNot { (it.position?.isNull() ?: true) || !it.isSubscriptionValid() })
            // The search list gets the full fetched list, including vehicles left off the map.
            view.setSearchVehicles(it)
            if (settings.isUserFirstLogin) {
                // An empty list also passes none(), so the error shows. The flag is cleared either
                // way, so the check runs only on the first login.
                if (it.none { it.vehicleUnit?.subscription != null }) {
                    view.showNewUserNoSubsError()
                }
                settings.isUserFirstLogin = false
            }
            // The open tray is refreshed with the newly fetched copy of its vehicle; if no vehicle
            // matches the id, the tray keeps its old data.
            view.isVehicleTrayDisplayed()?.let { displayed ->
                it.firstOrNull { it.id == displayed.id }?.let {
                    view.showVehicleTrayWithVehicle(it)
                }
            }
        }, null)
        val followedVehicleId = Injector.instance.settings.followedVehicleId
        // -1 means no vehicle is followed. Otherwise that vehicle is fetched separately and
        // focused, so the camera moves to it on each reload.
        if (followedVehicleId != -1) {
            VehicleRepository.getVehicle(followedVehicleId, true, { vehicle -> focusVehicle(vehicle) }, null)
        }
    }

    private fun showVehicles(vehicles: List<Vehicle>) {
        val items = vehicles.filter { it.position != null}.map { VehicleMapItem(it) }
        view.showItems(items)

        if (justOpened) {
            justOpened = false
            // justOpened is already false here, so an empty first load means the fit-all move
            // never happens later.
            if (items.isEmpty()) return
            // The fit-all move is posted 100 ms after the items are handed to the view.
            Handler().postDelayed({ view.moveToShowAll() }, 100)
        }
    }

    private fun focusVehicle(vehicle: Vehicle) {
        // The block hops straight to the UI thread, so the view is only touched there.
        doAsync {
            uiThread {
                // The checks run in order: subscription, then position, then privacy. Only the
                // first failure shows an error, and the tray is shown in every case.
                if (!vehicle.isSubscriptionValid()) {
                    view.showNoSubscriptionError()
                } else if (vehicle.position == null) {
                    view.showNoPositionError()
                } else if (vehicle.privacyMode == true) {
                    view.showPrivacyError()
                } else {
                    // For example, a zoom of 12 becomes 16, while a zoom of 18 stays 18.
                    val zoom = if (view.zoomLevel > 16f) view.zoomLevel else 16f
                    vehicle.position?.run {
                        view.moveCamera(this.lat, this.lng, zoom)
                    }
                }
                view.showVehicleTrayWithVehicle(vehicle)
            }
        }
    }

}
