/*
 * Hosts the home map screen. Once its view exists it builds a HomePresenter and relays map,
 * search, filter and broadcast events to it. It then carries out the presenter's calls on the map,
 * the vehicle tray, the search list and the drawer menu. The map and the tray are child fragments,
 * reused from the child fragment manager when already present. A broadcast receiver registered in
 * onViewCreated and unregistered in onDestroyView feeds mode and group changes to the presenter.
 * The map field is set by initFragments and set again by onMapReady, which also starts the
 * presenter's map work.
 */
package com.fenlevan.scorpionapp.ui.home.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.home.filters.FiltersDialog
import com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray.VehicleTrayFragment
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.notifications.notifications.NotificationsFragment
import com.fenlevan.scorpionapp.ui.util.views.NotificationsButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.ToolbarButton
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast
import kotlinx.android.synthetic.main.home_map.*
import org.json.JSONObject

class HomeFragment : BaseDrawerFragment(), HomeContract.View, CustomMapFragment.OnMapReadyListener {

    /**
     * Created in onViewCreated. The receiver and the view callbacks call it, so they must not run
     * before then.
     */
    private lateinit var presenter: HomeContract.Presenter
    /**
     * Assigned in initFragments and again in onMapReady; any map call before either throws.
     */
    private lateinit var map: CustomMapFragment
    private lateinit var vehicleTrayFragment: VehicleTrayFragment

    /** The vehicle the tray shows, or null while the tray is hidden. */
    private var trayVehicle: Vehicle? = null

    /**
     * The group extra holds JSON text. A broadcast without it passes null to groupSelected.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "broadcast_modes_updated" -> presenter.modesUpdatedNotificationReceived()
                "broadcast_group_selected" -> presenter.groupSelected(
                    intent.getStringExtra("group")?.let { VehicleGroup(JSONObject(it)) })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.home_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is built before any listener that calls it is set.
        presenter = HomePresenter(this)

        filters.setOnClickListener {
            FiltersDialog(requireContext()) { presenter.filterSelected() }
        }

        searchVehicle.setSearchableList(searchVehicleList)
        // Only gaining focus opens the list; losing focus leaves it as it is.
        searchVehicle.setFocusChangedListener { hasFocus -> if (hasFocus) showSearchVehicleList(true) }
        // The items must be Vehicle instances, or the cast throws.
        searchVehicleList.setSearchableListItemListener { item, _ -> presenter.searchVehicleSelected(item as Vehicle) }

        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        requireContext().registerReceiver(receiver, IntentFilter().apply {
            addAction("broadcast_modes_updated")
            addAction("broadcast_group_selected")
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch ignores any exception.
        try {
            requireContext().unregisterReceiver(receiver)
        } catch (ex: Exception) {
        }
    }

    /** The notifications button shows the unread count and opens the alerts tab. */
    override fun toolbar(): CustomToolbar? = CustomToolbar(activity as AppCompatActivity, title, rightButton = object : ToolbarButton {
        // The button draws itself with this drawable, which is released in onDestroy.
        private val notifications = NotificationsButton(requireContext())
        override val tag = "notifications"
        override fun getSize(toolbarHeight: Int) = Size(toolbarHeight, toolbarHeight)
        override fun onToolBarButtonClicked() {
            // Opens the first menu item whose fragment is a NotificationsFragment. first throws if
            // there is none, and nothing happens while menu is null.
            menu?.run { open(items.first { (it as? FragmentMenuItem)?.fragment is NotificationsFragment }) }
        }
        override fun getDrawable(): Drawable = notifications
        override fun onDestroy() = notifications.unregister()
    })

    override fun reloadView() {
        presenter.viewReloaded()
    }

    // CustomMapFragment.OnMapReadyListener

    override fun onMapReady(customMapFragment: CustomMapFragment) {
        // Replaces the instance set in initFragments with the one reported ready.
        map = customMapFragment
        // A null item means the map itself was tapped rather than an item.
        map.setOnItemClickListener { item ->
            if (item != null) presenter.itemClicked(item) else presenter.mapClicked()
        }
        // Called after the click listener is set, so taps from here on reach the presenter.
        presenter.mapReady()
        // Posting to the view runs the presenter call on the UI thread; with no view the call is
        // skipped.
        map.getCountryCode { code -> view?.post { presenter.countryCode(code) } }
    }

    // HomeContract.View

    override fun initFragments() {
        // Reuses fragments the child fragment manager still holds, and creates new ones otherwise.
        map = childFragmentManager.findFragmentById(R.id.mapContainer) as? CustomMapFragment ?: CustomMapFragment()
        vehicleTrayFragment = childFragmentManager.findFragmentById(R.id.vehicleTrayContainer) as? VehicleTrayFragment ?: VehicleTrayFragment()
        // Only a map that is not added triggers the transaction, which also places the tray.
        // commitNow makes both present before this returns.
        if (!map.isAdded) {
            childFragmentManager.beginTransaction()
                .replace(R.id.mapContainer, map)
                .replace(R.id.vehicleTrayContainer, vehicleTrayFragment)
                .commitNow()
        }
    }

    override fun showLoadingIndicator(show: Boolean) {
        loading.setVisible(show)
    }

    override fun showItems(items: List<MapItem>) {
        map.showItems(items)
    }

    override fun moveToShowAll() {
        map.moveToShowAllItems()
    }

    override fun moveCamera(lat: Double, lng: Double, zoom: Float) {
        map.moveCamera(lat, lng, zoom)
    }

    override fun setFiltersButtonState(selected: Boolean) {
        filters.isSelected = selected
    }

    override fun showVehicleTrayWithVehicle(vehicle: Vehicle) {
        // Tracked here apart from the tray fragment, so the presenter can ask what the tray shows.
        trayVehicle = vehicle
        vehicleTrayFragment.vehicle = vehicle
    }

    /**
     * Returns the vehicle rather than a Boolean; null means the tray is hidden.
     */
    override fun isVehicleTrayDisplayed(): Vehicle? = trayVehicle

    override fun hideVehicleTray() {
        // Cleared before hiding, so the presenter sees the tray as hidden at once.
        trayVehicle = null
        vehicleTrayFragment.hide()
    }

    override fun showNoPositionError() {
        DropdownToast.showLong(2, R.string.vehicle_details_error_no_position)
    }

    override fun showPrivacyError() {
        DropdownToast.showLong(2, R.string.error_privacy_mode_enabled)
    }

    override fun showNoSubscriptionError() {
        DropdownToast.showLong(2, R.string.error_subscription_expired)
    }

    override fun showNewUserNoSubsError() {
        DropdownToast.showLong(2, R.string.error_new_user_no_subscription)
    }

    override fun hideFiltersButton() {
        filters.setVisible(false)
    }

    override fun hideCrashDetectionMenuItem(hide: Boolean) {
        // Menu items are looked up by their title string id; with no menu nothing changes.
        menu?.getItemView(R.string.menu_crash_detection)?.setVisible(!hide)
    }

    override fun hideDriverBehaviourMenuItem(hide: Boolean) {
        menu?.getItemView(R.string.menu_my_driving)?.setVisible(!hide)
    }

    override fun showSearchVehicleList(show: Boolean) {
        searchVehicleList.setVisible(show)
    }

    override fun setSearchVehicles(vehicles: List<Searchable>) {
        searchVehicleList.setItems(vehicles, false)
    }

    override fun unfocusSearch() {
        searchVehicle.loseFocus()
    }

    override fun resetCamera() {
        map.resetCamera()
    }

    /**
     * Read from the map on every access, never stored.
     */
    override val zoomLevel: Float
        get() = map.getZoomLevel()

    override fun logout() {
        // Logout goes through the drawer menu and does nothing while it is null.
        menu?.logout()
    }

    override fun showGenericError() {
        DropdownToast.showGenericError()
    }

    override fun showVehiclesError() {
        DropdownToast.showLong(2, R.string.error_vehicles)
    }

    override fun sendUnreadBroadcast(unread: String) {
        // The count goes out under the key "unread" on the notifications broadcast.
        App.instance.sendBroadcast("broadcast_notifications", "unread" to unread)
    }
}
