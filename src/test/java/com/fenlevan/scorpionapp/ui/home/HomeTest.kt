package com.fenlevan.scorpionapp.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.await
import com.fenlevan.scorpionapp.awaitUntil
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.launch
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.next
import com.fenlevan.scorpionapp.start
import com.fenlevan.scorpionapp.tap
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.home.filters.Filter
import com.fenlevan.scorpionapp.ui.home.home.HomeFragment
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes.ModesActivity
import com.fenlevan.scorpionapp.ui.map.LocationPermissionsActivity
import com.fenlevan.scorpionapp.ui.map.gmap.GMapView
import com.fenlevan.scorpionapp.ui.map.osmmap.OSMMapView
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsLabelRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsSwitchRow
import com.fenlevan.scorpionapp.ui.vehicle.details.VehicleDetailsActivity
import com.fenlevan.scorpionapp.ui.vehicle.modes.VehicleModesActivity
import com.fenlevan.scorpionapp.ui.vehicles.VehiclesActivity
import com.fenlevan.scorpionapp.ui.vehicles.vehicle.VehicleActivity
import com.google.android.gms.maps.GoogleMap
import org.json.JSONArray
import org.json.JSONObject
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.vehicle.dialogs.PrivacyModeActivity
import com.fenlevan.scorpionapp.ui.vehicle.modes.VehicleModesFragment
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.bonuspack.clustering.MarkerClusterer
import org.osmdroid.views.overlay.Marker
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Step 3: the fleet map, the vehicle tray, filters, the vehicle screens and the modes. */
@RunWith(FleetTestRunner::class)
class HomeTest {
    private val settings get() = Injector.instance.settings

    @Before
    fun setUp() {
        FleetServer.reset()
        Filter.instance.setBooleans(true, true, true, true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Logs in, starts the program and lets the map (the menu's first tab) get ready. */
    private fun openMap(markers: Int = 3, before: () -> Unit = {}): MenuActivity {
        logIn()
        before()
        val menu = launch() as MenuActivity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(next(menu) is LocationPermissionsActivity)
        awaitUntil { markers(menu).size == markers }
        return menu
    }

    private inline fun <reified T : View> views(view: View): List<T> = allViews(view).filterIsInstance<T>()

    private fun allViews(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: listOf())

    private fun map(activity: Activity) = views<OSMMapView>(activity.window.decorView).single()

    private fun markers(activity: Activity): List<Marker> = views<OSMMapView>(activity.window.decorView)
        .flatMap { it.osmMap!!.overlays.filterIsInstance<MarkerClusterer>().flatMap { it.items } }

    /** Taps the marker at [lat] as osmdroid would on a touch. */
    private fun tapVehicleAt(activity: Activity, lat: Double) {
        val marker = markers(activity).first { it.position.latitude == lat }
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        (listener.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, map(activity).osmMap)
    }

    private fun standIn(id: Int): Vehicle = await { done -> VehicleRepository.getVehicle(id, false, done, null) }

    private fun vehicleIntent(activity: Class<*>, id: Int) =
        Intent(RuntimeEnvironment.getApplication(), activity).putExtra("vehicle", standIn(id).toJSON().toString())

    // Jobs

    @Test
    fun theMapShowsTheFleetAndATappedVehicleOpensItsTray() {
        val menu = openMap()
        tapVehicleAt(menu, 51.5072)
        awaitUntil { "Truck 1" in texts(menu) }
        assertTrue(texts(menu).containsAll(listOf("AB12 CDE", "Whitehall, London")))

        tap(menu, menu.getString(R.string.vehicle_details_follow))
        assertEquals(201, settings.followedVehicleId)
        assertTrue(menu.getString(R.string.vehicle_details_unfollow) in texts(menu))
    }

    @Test
    fun theVehiclesTabListsTheFleetAndOpensAVehiclesDetails() {
        logIn()
        val menu = launch() as MenuActivity
        tap(menu, menu.getString(R.string.menu_vehicles))
        awaitUntil { "CD34 EFG" in texts(menu) }
        println("VEHICLES " + texts(menu))
        assertTrue(texts(menu).containsAll(listOf("AB12 CDE", "Truck 1")))
        tap(menu, "Truck 1")
        assertTrue(next(menu) is VehicleDetailsActivity)
    }

    @Test
    fun theActiveModesBannerDisablesTheOnlyModeOrListsTheVehicles() {
        logIn()
        val menu = launch() as MenuActivity
        awaitUntil { menu.getString(R.string.notification_banner_mode_disable) in texts(menu) }
        tap(menu, menu.getString(R.string.notification_banner_mode_disable))
        awaitUntil { standIn(203).privacyMode == false }

        val now = System.currentTimeMillis() / 1000
        await<Vehicle> { done -> VehicleRepository.updateModes(standIn(201), "garage", now, now + 3600, null, done, null) }
        await<Vehicle> { done -> VehicleRepository.updateModes(standIn(202), "transport", now, now + 3600, null, done, null) }
        menu.checkActiveModesInVehicles(listOf(standIn(201), standIn(202), standIn(203)))
        tap(menu, menu.getString(R.string.notification_banner_mode_view_all))
        val list = next(menu) as VehiclesActivity
        awaitUntil { "CD34 EFG" in texts(list) }
        assertTrue("AB12 CDE" in texts(list))
        assertFalse("EF56 GHI" in texts(list))
    }

    @Test
    fun theVehicleDetailsShowTheVehicleAndEditItsOdometer() {
        logIn()
        val details = start(VehicleDetailsActivity::class.java, vehicleIntent(VehicleDetailsActivity::class.java, 201))
        assertTrue(texts(details).containsAll(listOf("FH16", "White", "YV2RT40A0JB000001", "Long haul", "Diesel")))

        details.findViewById<SettingsLabelRow>(R.id.odometer).performClick()
        val field = views<android.widget.EditText>(details.window.decorView).last()
        field.setText("1000")
        tap(details, details.getString(R.string.vehicle_details_update))
        awaitUntil { standIn(201).odometer?.toInt() == 1609 }
    }

    @Test
    fun theModesScreenSwitchesSpeedLoggingAndPrivacyOnTheStandIn() {
        logIn()
        val modes = start(VehicleModesActivity::class.java, vehicleIntent(VehicleModesActivity::class.java, 201))
        awaitUntil { modes.vehicle.registration == "AB12 CDE" && modes.findViewById<View>(R.id.loading).visibility != View.VISIBLE }
        modes.findViewById<SettingsSwitchRow>(R.id.speedLogging).rowSwitch.performClick()
        println("SWITCH " + modes.findViewById<SettingsSwitchRow>(R.id.speedLogging).value + " " + modes.findViewById<SettingsSwitchRow>(R.id.speedLogging).rowSwitch.isEnabled)
        awaitUntil { standIn(201).zeroSpeedMode == true }
        modes.findViewById<SettingsSwitchRow>(R.id.privacy).rowSwitch.performClick()
        awaitUntil { standIn(201).privacyMode == true }
    }

    @Test
    fun theModesPopUpStartedByItsIntentSwitchesPrivacy() {
        logIn()
        val modes = start(ModesActivity::class.java, vehicleIntent(ModesActivity::class.java, 202))
        awaitUntil { modes.findViewById<View>(R.id.loading).visibility != View.VISIBLE }
        modes.findViewById<View>(R.id.privacyMode).findViewById<View>(R.id.cellSwitch).performClick()
        awaitUntil { standIn(202).privacyMode == true }
    }

    @Test
    fun theModesTabChoosesAVehicleAndTurnsPrivacyOnAfterItsPrompt() {
        logIn()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = VehicleModesFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        host.findViewById<View>(R.id.chooseVehicle).performClick()
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(SelectVehicleActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("selected_vehicle", standIn(202).toJSON().toString()))
        awaitUntil { "Ford Transit - CD34 EFG" in texts(host) }

        tap(host, host.getString(R.string.home_mode_on))
        val prompt = shadowOf(host).nextStartedActivityForResult
        assertEquals(PrivacyModeActivity::class.java.name, prompt.intent.component!!.className)
        shadowOf(host).receiveResult(prompt.intent, Activity.RESULT_OK, null)
        awaitUntil { standIn(202).privacyMode == true }
    }

    // Rules

    @Test
    fun theFilterKeepsVehiclesOfTheShownStatusesAndTheChosenGroup() {
        logIn()
        val vehicles = await<List<Vehicle>> { done -> VehicleRepository.getVehicles(done, null) }
        val filter = Filter.instance
        assertEquals(vehicles, filter.filter(vehicles))
        filter.setBooleans(moving = true, idle = false, ignition = true, parked = false)
        assertEquals(listOf(201), filter.filter(vehicles).map { it.id })
        filter.setBooleans(true, true, true, true)
        filter.vehicleGroup = VehicleGroup(JSONObject().put("id", 7).put("vehicles", JSONArray().put(vehicles.first { it.id == 202 }.toJSON())))
        assertEquals(listOf(202), filter.filter(vehicles).map { it.id })
        filter.vehicleGroup = null
    }

    @Test
    fun aRefusedModeUpdateLeavesTheBannerAndTheMode() {
        logIn()
        val menu = launch() as MenuActivity
        val disable = menu.getString(R.string.notification_banner_mode_disable)
        awaitUntil { disable in texts(menu) }
        FleetServer.reset()
        tap(menu, disable)
        val end = System.currentTimeMillis() + 2000
        awaitUntil { System.currentTimeMillis() > end }
        assertTrue(disable in texts(menu))
        logIn()
        assertEquals(true, standIn(203).privacyMode)
    }
}
