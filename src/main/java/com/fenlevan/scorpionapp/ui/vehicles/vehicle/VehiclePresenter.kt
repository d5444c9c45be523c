/*
 * Loads one vehicle and draws vehicles on the map in one of two modes chosen by
 * settings.isDriverMode. Driver mode fetches the driver's vehicle and its position once, then
 * draws and focuses only that vehicle. Otherwise the vehicle is fetched for the toolbar title, and
 * a 30-second PollManager is started on mapReady. Each successful poll reloads, filters and draws
 * all vehicles, then focuses the one held in the vehicle field. That field is filled by
 * asynchronous callbacks and read by focusVehicle.
 */
package com.fenlevan.scorpionapp.ui.vehicles.vehicle

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.fullAlias
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isNull
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSubscriptionValid
import com.fenlevan.scorpionapp.ui.domain.polling.PollManager
import com.fenlevan.scorpionapp.ui.domain.polling.vehicle.VehiclePoll
import com.fenlevan.scorpionapp.ui.map.markers.VehicleMapItem
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Presenter for [VehicleActivity]
 * Polls the vehicles every 30 seconds through a [PollManager] with [VehiclePoll]
 * @param view The view to show the info
 * @param vehicleId The vehicle id to poll
 * @param groupId The group to filter the vehicles by, 0 for no filter
 */
class VehiclePresenter(private val view: VehicleContract.View,
                       vehicleId: Int,
                       private val groupId: Int) : VehicleContract.Presenter {

    /**
     * Stays null in driver mode, so the safe calls in the lifecycle methods do nothing there.
     */
    private var pollManager: PollManager? = null

    /**
     * Until a repository callback sets this, focusVehicle returns without doing anything.
     */
    internal var vehicle: Vehicle? = null

    init {
        view.initFragments()
        if (Injector.getInstance().settings.isDriverMode) {
            // Driver mode ignores the constructor's vehicleId.
            DriverRepository.getVehicle({
                vehicle = it
                if (vehicle != null) {
                    DriverRepository.getVehiclePosition(vehicle!!.id, { position ->
                        vehicle!!.timestamp = position.timestamp
                        // The position is copied onto the vehicle before drawing, so its marker
                        // and focus use the fresh position.
                        vehicle!!.position = position
                        drawMarkers(listOf(vehicle!!))
                        focusVehicle(vehicle)
                    }, null)
                }
            }, null)
        } else {
            // Polling is only configured here. It starts in mapReady, so it never draws on a map
            // that is not ready.
            pollManager = PollManager(VehiclePoll::class.java, pollInterval = 30)
            VehicleRepository.getVehicle(vehicleId, cached = true, success = {
                vehicle = it
                val title = it.fullAlias
                view.setToolbarTitle(title ?: "")
            }, error = null)
        }
    }

    //region P contract

    override fun mapReady() {
        if (Injector.getInstance().settings.isDriverMode) return

        pollManager?.start { success, _ ->
            if (success) {
                reloadVehicles()
                focusVehicle(vehicle)
            }
        }
    }

    override fun onResume() {
        pollManager?.resume()
    }

    override fun onPause() {
        pollManager?.pause()
    }

    override fun onDestroy() {
        pollManager?.stop()
    }

    //endregion

    private fun reloadVehicles() {
        // We reload all the vehicles to draw them in the map
        VehicleRepository.getVehicles({ vehicles ->
            var filteredVehicles = vehicles.filter { it.position != null && it.isSubscriptionValid() && it.privacyMode == false }

            // Only vehicles with a position, a valid subscription and privacyMode exactly false
            // remain here, so a null privacyMode is dropped. A groupId of 0 skips group filtering.
            if (groupId != 0)
            {
                // If the group is not cached, an empty name is passed.
                val group = VehicleGroupRepository.getCachedGroup(groupId)
                view.showOnlyGroupVehiclesMessage(group?.name ?: "")
                filteredVehicles = filteredVehicles.filter{
                    // A vehicle with null groups is dropped. For example, with groupId 5, groups
                    // [3, 5] are kept and groups [3] are dropped.
                    it.groups?.any{
                        g -> g.id == groupId
                    } ?: false
                }
            }

            drawMarkers(filteredVehicles)
        }, null)
    }

    internal fun drawMarkers(vehicles: List<Vehicle>) {
        // Draw all the markers in one time
        val items = ArrayList<VehicleMapItem>(10)
        // Each vehicle is wrapped in its own map item, and the whole list goes to the view in a
        // single call.
        for (item in vehicles) {
            items.add(VehicleMapItem(item))
        }
        view.drawItems(items)
    }

    internal fun focusVehicle(vehicle: Vehicle?) {
        if (vehicle == null) return

        // The view calls run through uiThread, so they stay on the UI thread whichever thread the
        // repository callbacks use.
        doAsync {
            uiThread {
                if (Injector.getInstance().settings.isDriverMode) {
                    // Driver mode checks only the position, including a position whose isNull() is
                    // true.
                    if (vehicle.position == null || vehicle.position!!.isNull()) {
                        view.showNoPositionError()
                    } else {
                        view.moveMap(vehicle.position!!.lat, vehicle.position!!.lng, 16f)
                    }
                } else {
                    // Checks run in order and only the first failure is reported. For example, an
                    // expired subscription with no position shows only the subscription error.
                    if (!vehicle.isSubscriptionValid()) view.showNoSubscriptionError() else
                    if (vehicle.position == null) view.showNoPositionError() else
                    if (vehicle.privacyMode == true) view.showPrivacyError() else
                    vehicle.position?.apply {
                        view.moveMap(this.lat, this.lng, 16f)
                    }
                }
                // The tray is shown in every branch, even after an error.
                view.showVehicleTrayWithVehicle(vehicle)
            }
        }
    }
}
