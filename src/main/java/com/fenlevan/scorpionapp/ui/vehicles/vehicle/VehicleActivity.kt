/*
 * Shows a map of vehicles with a tray for one selected vehicle, and hands all data work to
 * VehiclePresenter. Lifecycle callbacks are forwarded to the presenter, which calls back through
 * the View contract methods to draw markers, move the camera, set the title and show errors.
 * Clicking a map item fills the tray, and clicking empty map hides it. The presenter starts its
 * work only once the map reports it is ready.
 */
package com.fenlevan.scorpionapp.ui.vehicles.vehicle

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray.VehicleTrayFragment
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.fadeIn
import com.melratec.utils.views.DropdownToast

/**
 * @Layout R.layout.search_vehicle
 * Activity responsible for showing a vehicle detail.
 * Contains a map with the vehicles and a tray with the selected vehicle.
 * Does periodic poll for vehicle position.
 */
class VehicleActivity : BaseActivity(), CustomMapFragment.OnMapReadyListener, VehicleContract.View {

    private lateinit var presenter: VehiclePresenter
    private lateinit var map: CustomMapFragment
    private lateinit var vehicleTrayFragment: VehicleTrayFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_vehicle)
        // Bundle.getInt returns 0 when the key is missing, so the driver's vehicleId is used only
        // when the intent has no extras at all. With extras but no "vehicleId", the id is 0.
        val vehicleId: Int = getIntent().extras?.getInt("vehicleId") ?: Injector.getInstance().settings.driver?.vehicleId ?: 0
        title = ""
        val groupId : Int = intent.getIntExtra("groupId", 0)
        // The presenter's init calls initFragments, which looks up the tray fragment, so it must
        // be built after setContentView.
        presenter = VehiclePresenter(view = this, vehicleId = vehicleId, groupId = groupId)
        // This is replaced by the fragment passed to onMapReady.
        map = supportFragmentManager.findFragmentById(R.id.map) as CustomMapFragment
    }

    override fun toolbar(): CustomToolbar {
        // In driver mode no title is passed. Otherwise the title comes from setToolbarTitle.
        return if (Injector.getInstance().settings.isDriverMode) CustomToolbar(this, leftButton = BackToolbarButton(this))
        else CustomToolbar(this, title = title.toString(), leftButton = BackToolbarButton(this))
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onBackPressed() {
        // Finishes directly instead of using the default back handling.
        finish()
    }

    //region View contract

    override fun onMapReady(customMapFragment: CustomMapFragment) {
        this.map = customMapFragment
        presenter.mapReady()
        // A null item means a click on no marker, and that hides the tray.
        map.setOnItemClickListener {
            if (it != null) {
                showVehicleTrayWithVehicle(it.data as Vehicle)
            } else {
                vehicleTrayFragment.hide()
            }
        }
    }

    override fun initFragments() {
        vehicleTrayFragment = supportFragmentManager.findFragmentById(R.id.vehicle_tray_fragment) as VehicleTrayFragment
        // The tray stays hidden until a vehicle is clicked or focused.
        vehicleTrayFragment.hide()
    }

    override fun showVehicleTrayWithVehicle(vehicle: Vehicle) {
        // The tray is faded in before its vehicle is set.
        vehicleTrayFragment.fadeIn()
        vehicleTrayFragment.vehicle = vehicle
    }

    override fun drawItems(items : List<MapItem>) {
        map.showItems(items)
    }

    override fun moveMap(lat: Double, lng: Double, zoom: Float) {
        map.moveCamera(lat, lng, zoom)
    }

    override fun showNoSubscriptionError() {
        val error = getString(R.string.error_subscription_expired)
        DropdownToast.showLong(2, error)
    }

    override fun showNoPositionError() {
        val error = getString(R.string.vehicle_details_error_no_position)
        DropdownToast.showLong(2, error)
    }

    override fun showPrivacyError() {
        val error = getString(R.string.error_privacy_mode_enabled)
        DropdownToast.showLong(2, error)
    }

    override fun setToolbarTitle(title: String) {
        // reloadToolbar rebuilds the toolbar through toolbar(), which reads this title outside
        // driver mode.
        this.title = title
        reloadToolbar()
    }

    override fun showOnlyGroupVehiclesMessage(groupName: String) {
    //Todo: Indicate user the group the app is filtering the vehicles from
    }

    //endregion
}
