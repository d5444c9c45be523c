/*
 * Drives the fleet app's map, vehicle tray, filters, vehicle lists, vehicle details and modes
 * screens under Robolectric, talking to FleetServer, which setUp resets before every test. Most
 * tests log in, open a screen through a helper (openMap, vehiclesTab, or start with
 * vehicleIntent), act on views found by text or id, and then poll with awaitUntil, because the
 * repositories answer asynchronously. Results are checked on screen, through texts and the markers
 * of the osmdroid clusters, or on the server, by fetching the vehicle again through
 * VehicleRepository with standIn. Filter.instance is one shared object, so setUp and the filter
 * tests put its state back.
 */
package com.fenlevan.scorpionapp.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.await
import com.fenlevan.scorpionapp.awaitAnswers
import com.fenlevan.scorpionapp.pendingRequests
import com.fenlevan.scorpionapp.awaitUntil
import com.fenlevan.scorpionapp.data.models.Immobiliser
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.launch
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.next
import com.fenlevan.scorpionapp.start
import com.fenlevan.scorpionapp.tapToolbarRight
import com.fenlevan.scorpionapp.tap
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.views
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.home.filters.Filter
import com.fenlevan.scorpionapp.ui.home.filters.FiltersDialogSwitchRow
import com.fenlevan.scorpionapp.ui.home.home.HomeFragment
import com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray.VehicleTrayFragment
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes.ModesActivity
import com.fenlevan.scorpionapp.ui.map.LocationPermissionsActivity
import com.fenlevan.scorpionapp.ui.map.gmap.GMapView
import com.fenlevan.scorpionapp.ui.map.osmmap.OSMMapView
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsLabelRow
import com.fenlevan.scorpionapp.ui.settings.groups.GroupsActivity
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
import kotlin.math.roundToInt

/** The fleet map, the vehicle tray, filters, the vehicle screens and the modes. */
@RunWith(FleetTestRunner::class)
class HomeTest {
    /**
     * A getter rather than a stored value, so each use reads whatever settings object Injector
     * holds at that moment, including after a reset.
     */
    private val settings get() = Injector.instance.settings

    /**
     * Runs before every test, so no test depends on what an earlier one left on the server, in the
     * filter or in the permissions.
     */
    @Before
    fun setUp() {
        // Clears the server's state, including anything an earlier test switched or renamed.
        FleetServer.reset()
        // Filter.instance outlives a single test, so all four status filters are switched back on;
        // otherwise a test that hid a status would hide vehicles in the next one.
        Filter.instance.setBooleans(true, true, true, true)
        // Granting location and storage up front keeps the app from stopping at a system
        // permission request. The app's own LocationPermissionsActivity is still started, which is
        // why openMap expects it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Logs in, starts the program and lets the map (the menu's first tab) get ready: the location
     * permission screen answers and closes, and the menu comes back to the front.
     */
    private fun openMap(markers: Int = 3, before: () -> Unit = {}): MenuActivity {
        // The login has to come before the launch, or LaunchActivity would not route to the menu.
        logIn()
        // before runs after login but before any screen exists, so settings it changes (map
        // provider, style, followed vehicle, groups) are read when the menu and map are built.
        before()
        // LaunchActivity only routes: its next started intent is the one that opens the menu.
        val route = shadowOf(start(LaunchActivity::class.java)).nextStartedActivity
        // The menu is built by hand from that intent so the test holds its controller and can
        // pause and resume it later.
        val menuController = Robolectric.buildActivity(MenuActivity::class.java, route).setup()
        val menu = menuController.get()
        // The map asks for location permission about half a second after it is made, so the main
        // looper's clock is moved 600 ms ahead to let that request go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val ask = shadowOf(menu).nextStartedActivity
        // Fails here if something other than the permission screen was started first.
        assertEquals(LocationPermissionsActivity::class.java.name, ask.component!!.className)
        // The permission screen is taken through its whole lifecycle. That stands for the user
        // answering it and the screen closing.
        Robolectric.buildActivity(LocationPermissionsActivity::class.java, ask).setup().pause().stop().destroy()
        // Pausing and resuming the menu copies it coming back to the front, which is when the map
        // goes on to load its vehicles.
        menuController.pause().resume()
        // With the default of 3, this waits for one marker per vehicle. Google Maps tests pass 0,
        // because only osmdroid maps are searched for markers.
        awaitUntil { markers(menu).size == markers }
        return menu
    }

    /**
     * The first menu item holds the home fragment; both casts fail if the menu's order or types
     * change.
     */
    private fun home(menu: MenuActivity) = (menu.items.first() as FragmentMenuItem).fragment as HomeFragment

    /**
     * single() fails if the window holds no osmdroid map or more than one.
     */
    private fun map(activity: Activity) = views<OSMMapView>(activity.window.decorView).single()

    /**
     * Collects the items of every MarkerClusterer overlay on every osmdroid map in the window, so
     * clustered vehicles are counted one by one. Google maps give none.
     */
    private fun markers(activity: Activity): List<Marker> = views<OSMMapView>(activity.window.decorView)
        .flatMap { it.osmMap!!.overlays.filterIsInstance<MarkerClusterer>().flatMap { it.items } }

    /** Taps the marker at [lat] as osmdroid would on a touch. */
    private fun tapVehicleAt(activity: Activity, lat: Double) {
        // Latitudes are compared exactly, so the value must match the server's data to the last
        // digit. first throws if no marker is there.
        val marker = markers(activity).first { it.position.latitude == lat }
        // The click listener is private in Marker, so it is read by reflection and called directly
        // with the marker and its map.
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        (listener.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, map(activity).osmMap)
    }

    /** The vehicle as the stand-in holds it now, fetched through the app's repository. */
    private fun standIn(id: Int): Vehicle = await { done -> VehicleRepository.getVehicle(id, false, done, null) }

    /**
     * The vehicle is fetched fresh from the server and passed as its JSON text under the "vehicle"
     * extra, which is how these screens receive a vehicle.
     */
    private fun vehicleIntent(activity: Class<*>, id: Int) =
        Intent(RuntimeEnvironment.getApplication(), activity).putExtra("vehicle", standIn(id).toJSON().toString())

    /** The program's start, with the menu's vehicles tab open and its vehicles listed. */
    private fun vehiclesTab(): MenuActivity {
        // This uses launch() instead of openMap, so the map's permission steps are not taken here.
        logIn()
        val menu = launch() as MenuActivity
        tap(menu, menu.getString(R.string.menu_vehicles))
        // The tab is ready once the registration CD34 EFG shows.
        awaitUntil { "CD34 EFG" in texts(menu) }
        return menu
    }

    /** Opens the odometer dialog of [details], types [value] when one is given, and taps Update. */
    private fun updateOdometer(details: VehicleDetailsActivity, value: String? = null) {
        // Clicking the odometer row opens the dialog that holds the value and the Update button.
        details.findViewById<SettingsLabelRow>(R.id.odometer).performClick()
        // Only when a value is given is the last EditText found under the window's root
        // overwritten. With null, Update sends whatever value the dialog showed.
        value?.let { views<android.widget.EditText>(details.window.decorView).last().setText(it) }
        tap(details, details.getString(R.string.vehicle_details_update))
    }

    // Jobs

    @Test
    fun theMapShowsTheFleetAndATappedVehicleOpensItsTray() {
        // Default openMap: three markers on the osmdroid map.
        val menu = openMap()
        // Taps the vehicle with id 201, which the follow assertion below confirms.
        tapVehicleAt(menu, 51.5072)
        awaitUntil { "Truck 1" in texts(menu) }
        assertTrue(texts(menu).containsAll(listOf("AB12 CDE", "Whitehall, London")))
        // Moving, with its engine running
        assertEquals(menu.getString(R.string.home_mode_on), menu.findViewById<TextView>(R.id.engine).text.toString())

        // Following stores the vehicle's id in the settings and swaps the button's label to
        // Unfollow.
        tap(menu, menu.getString(R.string.vehicle_details_follow))
        assertEquals(201, settings.followedVehicleId)
        assertTrue(menu.getString(R.string.vehicle_details_unfollow) in texts(menu))
    }

    @Test
    fun googleMapsAndTheMapStyleComeFromTheSettings() {
        // 0 markers: with Google Maps chosen there are no osmdroid clusters to count.
        val menu = openMap(0) {
            // Both settings are made inside before, so they hold when the map view is created.
            settings.useGMaps = true
            settings.mapStyle = RuntimeEnvironment.getApplication().getString(R.string.account_maps_satellite)
        }
        val map = views<GMapView>(menu.window.decorView).single()
        // The GoogleMap object arrives asynchronously, so the test polls for it before reading the
        // map type.
        awaitUntil { map.gMap != null }
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.gMap!!.mapType)
    }

    @Test
    fun theFiltersHideTheVehiclesOfAStatus() {
        val menu = openMap()
        // Opens the filters dialog; unchecking Moving and confirming applies the change.
        menu.findViewById<View>(R.id.filters).performClick()
        menu.findViewById<FiltersDialogSwitchRow>(R.id.moving).isChecked = false
        tap(menu, menu.getString(R.string.common_ok))
        // Hiding one status takes the markers from 3 to 2. The one missing is at 51.5072, the
        // vehicle shown earlier with its engine on.
        awaitUntil { markers(menu).size == 2 }
        assertFalse(markers(menu).any { it.position.latitude == 51.5072 })
        // The filters button is left selected while any filter narrows the fleet.
        assertTrue(menu.findViewById<View>(R.id.filters).isSelected)
    }

    @Test
    fun theTrayRefreshesAndOpensTheVehicleDetailsAndModes() {
        val menu = openMap()
        tapVehicleAt(menu, 51.5072)
        awaitUntil { "Truck 1" in texts(menu) }
        val tray = home(menu).childFragmentManager.findFragmentById(R.id.vehicleTrayContainer) as VehicleTrayFragment
        // Giving the tray's vehicle a different alias makes "Truck 1" vanish. Its return after the
        // refresh then proves the tray reloaded from the server and did not just keep what it had.
        tray.vehicle = tray.vehicle.apply { alias = "Old name" }
        assertFalse("Truck 1" in texts(menu))
        // isUserFirstRefresh is cleared before the refresh button is clicked.
        settings.isUserFirstRefresh = false
        menu.findViewById<View>(R.id.refresh).performClick()
        awaitUntil { "Truck 1" in texts(menu) }

        // The arrow opens the tray's actions. The clock is then moved so delayed main-looper work
        // runs before the buttons are tapped.
        menu.findViewById<View>(R.id.arrowContainer).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        tap(menu, menu.getString(R.string.vehicle_details_vehicle_details))
        // next(menu) takes the activity the tray just started; the details screen gets vehicle
        // 201, the one tapped.
        val details = next(menu) as VehicleDetailsActivity
        assertEquals(201, details.vehicle.id)
        tap(menu, menu.getString(R.string.vehicle_details_modes))
        assertTrue(next(menu) is VehicleModesActivity)
    }

    @Test
    fun theTrayLooksUpAMissingAddressAndGivesDirections() {
        val menu = openMap()
        val home = home(menu)
        // With the address removed, the tray must ask the server for it; the full street address
        // appears only if that lookup succeeds.
        home.showVehicleTrayWithVehicle(standIn(202).apply { position!!.address = null })
        awaitUntil { "Temple Way, Bristol BS1 6HG" in texts(menu) }
        menu.findViewById<View>(R.id.directions).performClick()
        // The directions intent is a geo URI that repeats the vehicle's latitude and longitude,
        // once as the point and once as the query.
        assertEquals("geo:51.4545,-2.5879?q=51.4545,-2.5879", shadowOf(menu).nextStartedActivity.dataString)
    }

    @Test
    fun theFollowedVehicleOpensInTheTrayWithTheMap() {
        // Following vehicle 202 before launch makes the home screen open its tray on its own, with
        // the Unfollow label.
        val menu = openMap { settings.followedVehicleId = 202 }
        awaitUntil { "CD34 EFG" in texts(menu) }
        assertTrue(menu.getString(R.string.vehicle_details_unfollow) in texts(menu))
    }

    @Test
    fun theFiltersPickAGroupThroughTheGroupsScreen() {
        // showGroups makes the filters dialog show its group row, which opens GroupsActivity.
        val menu = openMap { settings.showGroups = true }
        menu.findViewById<View>(R.id.filters).performClick()
        menu.findViewById<View>(R.id.groupContainer).performClick()
        val groups = next(menu) as GroupsActivity
        awaitUntil { "Pool cars" in texts(groups) }
        // Picking the group closes the groups screen and sets the filter's group; OK on the dialog
        // then applies it.
        tap(groups, "Pool cars")
        tap(menu, menu.getString(R.string.common_ok))
        // Only one vehicle of the fleet is in "Pool cars", the one at 52.4862.
        awaitUntil { markers(menu).size == 1 }
        assertEquals(52.4862, markers(menu).single().position.latitude, 0.0)
    }

    @Test
    fun theVehiclesTabListsTheFleetAndOpensAVehiclesDetails() {
        val menu = vehiclesTab()
        // The list shows each vehicle's registration and its alias.
        assertTrue(texts(menu).containsAll(listOf("AB12 CDE", "Truck 1")))
        tap(menu, "Truck 1")
        assertTrue(next(menu) is VehicleDetailsActivity)
    }

    @Test
    fun theActiveModesBannerDisablesTheOnlyModeOrListsTheVehicles() {
        logIn()
        val menu = launch() as MenuActivity
        // At start only vehicle 203 has a mode on (privacy), so the banner offers Disable for that
        // single mode rather than a list.
        awaitUntil { menu.getString(R.string.notification_banner_mode_disable) in texts(menu) }
        tap(menu, menu.getString(R.string.notification_banner_mode_disable))
        awaitUntil { standIn(203).privacyMode == false }

        // Times are in seconds: each mode runs from now to one hour later, for example now + 3600.
        val now = System.currentTimeMillis() / 1000
        await<Vehicle> { done -> VehicleRepository.updateModes(standIn(201), "garage", now, now + 3600, null, done, null) }
        await<Vehicle> { done -> VehicleRepository.updateModes(standIn(202), "transport", now, now + 3600, null, done, null) }
        // Checking all three again, with two of them now in a mode, makes the banner offer View
        // all instead of Disable.
        menu.checkActiveModesInVehicles(listOf(standIn(201), standIn(202), standIn(203)))
        tap(menu, menu.getString(R.string.notification_banner_mode_view_all))
        // The list holds only the vehicles with an active mode: 201 and 202 are shown, and the
        // third registration is not.
        val list = next(menu) as VehiclesActivity
        awaitUntil { "CD34 EFG" in texts(list) }
        assertTrue("AB12 CDE" in texts(list))
        assertFalse("EF56 GHI" in texts(list))
    }

    @Test
    fun oneVehicleOnTheMapTakesItsTitleAndKeepsPollingAfterAPause() {
        logIn()
        // LaunchActivity is started first, even though the screen under test is then built
        // directly from an intent with vehicleId 202.
        start(LaunchActivity::class.java)
        val controller = Robolectric.buildActivity(VehicleActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VehicleActivity::class.java).putExtra("vehicleId", 202)).setup()
        val vehicle = controller.get()
        // As in openMap, the map's permission request goes out after half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(next(vehicle) is LocationPermissionsActivity)
        // The title joins the vehicle's make and registration. The map holds two markers at this
        // point.
        awaitUntil { vehicle.title.toString() == "Ford - CD34 EFG" && markers(vehicle).size == 2 }
        awaitUntil { "CD34 EFG" in texts(vehicle) }

        // The pause and resume come before the server change, so what follows shows polling still
        // running after a resume.
        controller.pause().resume()
        // Putting vehicle 201 into privacy and clearing the local cache means only a new fetch
        // from the server can change the map.
        await<Vehicle> { done -> VehicleRepository.updatePrivacyMode(standIn(201).apply { privacyMode = true }, done, null) }
        VehiclesLocalDataSource.invalidateCache(settings)
        // Moving the clock 31 seconds makes the next poll due. The marker count falling from 2 to
        // 1 shows the poll ran and dropped the vehicle in privacy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        awaitUntil { markers(vehicle).size == 1 }
    }

    @Test
    fun theDriverSeesTheirVehicleOnTheMap() {
        // Driver mode, the driver API address and driverLogin replace logIn(); the menu then
        // offers the driver's vehicle location.
        settings.isDriverMode = true
        settings.setAPIUrl("driver.fleet.telematics.example")
        await<AuthRepository.LoginStatus> { done -> AuthRepository.driverLogin("driver@mail.example", "Driver-Pass1") { status, _ -> done(status) } }
        val menu = launch() as MenuActivity
        tap(menu, menu.getString(R.string.menu_vehicle_location))
        val vehicle = next(menu) as VehicleActivity
        awaitUntil { "GH78 JKL" in texts(vehicle) }
        assertTrue("Courier 7" in texts(vehicle))
        // The driver sees exactly one marker, their own vehicle's.
        assertEquals(53.8008, markers(vehicle).single().position.latitude, 0.0)
    }

    @Test
    fun theVehicleDetailsShowTheImmobiliserAndOpenTheVehicleOnTheMap() {
        logIn()
        // The details screen gets vehicle 203 through vehicleIntent's JSON extra.
        val details = start(VehicleDetailsActivity::class.java, vehicleIntent(VehicleDetailsActivity::class.java, 203))
        val immobiliser = details.findViewById<SettingsLabelRow>(R.id.immobilisationMode)
        // The immobiliser row is filled in asynchronously; it should read Off and be visible.
        awaitUntil { immobiliser.label.text.toString() == details.getString(R.string.common_off) }
        assertTrue(immobiliser.isShown)
        // The toolbar's right button opens the vehicle on the map, whose title here is the
        // vehicle's alias.
        tapToolbarRight(details)
        val map = next(details) as VehicleActivity
        awaitUntil { map.title.toString() == "Pool car" }
    }

    @Test
    fun theVehicleDetailsShowTheVehicle() {
        logIn()
        val details = start(VehicleDetailsActivity::class.java, vehicleIntent(VehicleDetailsActivity::class.java, 201))
        // Fields of vehicle 201's record, shown as plain text rows.
        assertTrue(texts(details).containsAll(listOf("FH16", "White", "YV2RT40A0JB000001", "Long haul", "Diesel")))
    }

    @Test
    fun aMilesUsersOdometerIsEditedInMilesAndStoredInKilometres() {
        // Opens vehicle 201 ("Truck 1") from the vehicles tab, so the details screen runs with the
        // logged-in user's units.
        val menu = vehiclesTab()
        tap(menu, "Truck 1")
        val details = next(menu) as VehicleDetailsActivity
        // The fleet manager's units are miles: the dialog shows the odometer in miles, so Update unchanged keeps it
        val earlier = pendingRequests()
        // Nothing visible changes, so the test waits on the server's answers to the requests made
        // since the snapshot above.
        updateOdometer(details)
        awaitAnswers(earlier)
        // The stored value is still 120345.5 km: miles shown and sent back unchanged convert back
        // to the same kilometres.
        assertEquals(120345.5, standIn(201).odometer!!, 0.01)

        // Typed as 1500 miles, it is stored as 1500 × 1.609344 = 2414.016 km, which rounds to
        // 2414.
        updateOdometer(details, "1500")
        awaitUntil { standIn(201).odometer?.roundToInt() == 2414 }
    }

    @Test
    fun theModesScreenSwitchesSpeedLoggingAndPrivacyOnTheStandIn() {
        logIn()
        val modes = start(VehicleModesActivity::class.java, vehicleIntent(VehicleModesActivity::class.java, 201))
        // Waits for the screen to hold vehicle 201 and for its loading view to go, so the switches
        // show the server's state before they are clicked.
        awaitUntil { modes.vehicle.registration == "AB12 CDE" && modes.findViewById<View>(R.id.loading).visibility != View.VISIBLE }
        // The speed logging switch maps to zeroSpeedMode on the server.
        modes.findViewById<SettingsSwitchRow>(R.id.speedLogging).rowSwitch.performClick()
        awaitUntil { standIn(201).zeroSpeedMode == true }
        modes.findViewById<SettingsSwitchRow>(R.id.privacy).rowSwitch.performClick()
        awaitUntil { standIn(201).privacyMode == true }
    }

    @Test
    fun theModesScreenSetsGarageAndNoAlertsForTheChosenDatesAndImmobilises() {
        logIn()
        val modes = start(VehicleModesActivity::class.java, vehicleIntent(VehicleModesActivity::class.java, 203))
        awaitUntil { modes.findViewById<View>(R.id.loading).visibility != View.VISIBLE }
        // Garage mode and No alerts each need a date range. Switching one on opens pickers that
        // must be confirmed before the request goes out.
        for (row in listOf(R.id.garageMode, R.id.noAlerts)) {
            modes.findViewById<SettingsSwitchRow>(row).rowSwitch.performClick()
            // Four times over: idling lets the next picker fragment appear, then the newest
            // fragment's OK button is clicked.
            repeat(4) {
                shadowOf(Looper.getMainLooper()).idle()
                modes.supportFragmentManager.fragments.last().requireView().findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
            }
            // Waits for the request sent after the last picker to finish before the next row is
            // switched.
            awaitUntil { modes.findViewById<View>(R.id.loading).visibility != View.VISIBLE }
        }
        awaitUntil { standIn(203).run { garageModeBegin != null && noAlertsModeBegin != null } }

        modes.findViewById<SettingsSwitchRow>(R.id.immobilisationMode).rowSwitch.performClick()
        // Immobilising is not confirmed at once: the pending marker shows while the server already
        // reports the immobiliser as on.
        awaitUntil { modes.findViewById<View>(R.id.immobilisationPending).isShown }
        assertTrue(await<Immobiliser> { done -> VehicleRepository.getImmobiliserState(standIn(203), done, null) }.state)
    }

    @Test
    fun theModesPopUpStartedByItsIntentSwitchesPrivacy() {
        logIn()
        val modes = start(ModesActivity::class.java, vehicleIntent(ModesActivity::class.java, 202))
        awaitUntil { modes.findViewById<View>(R.id.loading).visibility != View.VISIBLE }
        // The pop-up's privacy row holds its own cellSwitch, and clicking that sends the change.
        modes.findViewById<View>(R.id.privacyMode).findViewById<View>(R.id.cellSwitch).performClick()
        awaitUntil { standIn(202).privacyMode == true }
    }

    @Test
    fun theModesTabChoosesAVehicleAndTurnsPrivacyOnAfterItsPrompt() {
        logIn()
        // A bare AppCompatActivity hosts the fragment, so no menu or map steps interfere.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = VehicleModesFragment()
        // commitNow attaches the fragment before its views are looked up.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        host.findViewById<View>(R.id.chooseVehicle).performClick()
        // Choosing a vehicle starts SelectVehicleActivity for a result, which the test answers
        // with vehicle 202's JSON under "selected_vehicle".
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(SelectVehicleActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("selected_vehicle", standIn(202).toJSON().toString()))
        awaitUntil { "Ford Transit - CD34 EFG" in texts(host) }

        // Tapping On does not change privacy right away; it first starts PrivacyModeActivity for a
        // result.
        tap(host, host.getString(R.string.home_mode_on))
        val prompt = shadowOf(host).nextStartedActivityForResult
        assertEquals(PrivacyModeActivity::class.java.name, prompt.intent.component!!.className)
        // Only an OK result from the prompt makes the fragment send the privacy change.
        shadowOf(host).receiveResult(prompt.intent, Activity.RESULT_OK, null)
        awaitUntil { standIn(202).privacyMode == true }
    }

    // Rules

    @Test
    fun theFilterKeepsVehiclesOfTheShownStatusesAndTheChosenGroup() {
        logIn()
        val vehicles = await<List<Vehicle>> { done -> VehicleRepository.getVehicles(done, null) }
        val filter = Filter.instance
        // With all four statuses on and no group, the filter keeps the whole list in its order.
        assertEquals(vehicles, filter.filter(vehicles))
        filter.setBooleans(moving = true, idle = false, ignition = true, parked = false)
        // Only moving and ignition shown: of the fleet, only vehicle 201 passes.
        assertEquals(listOf(201), filter.filter(vehicles).map { it.id })
        filter.setBooleans(true, true, true, true)
        // A group is built from JSON holding only vehicle 202, so only 202 passes, even with every
        // status shown.
        filter.vehicleGroup = VehicleGroup(JSONObject().put("id", 7).put("vehicles", JSONArray().put(vehicles.first { it.id == 202 }.toJSON())))
        assertEquals(listOf(202), filter.filter(vehicles).map { it.id })
        // The group is cleared because Filter.instance is shared and setUp resets only the status
        // booleans.
        filter.vehicleGroup = null
    }

    @Test
    fun focusingAVehicleInPrivacyOrWithoutAPositionWarnsAndStillOpensTheTray() {
        val menu = openMap()
        // The vehicle at 52.4862 ("Pool car") is in privacy: the warning appears and the tray
        // still opens with it.
        tapVehicleAt(menu, 52.4862)
        awaitUntil { menu.getString(R.string.error_privacy_mode_enabled) in texts(menu) }
        assertTrue("Pool car" in texts(menu))

        val home = home(menu)
        // A copy without a position stands for a vehicle that cannot be placed on the map.
        val lost = standIn(202).apply { position = null }
        home.setSearchVehicles(listOf(lost))
        home.showSearchVehicleList(true)
        // The window is measured and laid out at 480 × 800 so the search list's rows exist as
        // views before one is tapped.
        menu.window.decorView.let { it.measure(0, 0); it.layout(0, 0, 480, 800) }
        shadowOf(Looper.getMainLooper()).idle()
        tap(menu, lost.searchTitle)
        // Without a position the tray warns and still shows the vehicle's registration.
        awaitUntil { menu.getString(R.string.vehicle_details_error_no_position) in texts(menu) }
        assertTrue("CD34 EFG" in texts(menu))
    }

    @Test
    fun aRefusedModeUpdateLeavesTheBannerAndTheMode() {
        logIn()
        val menu = launch() as MenuActivity
        val disable = menu.getString(R.string.notification_banner_mode_disable)
        awaitUntil { disable in texts(menu) }
        // Resetting the server after the banner appears makes it refuse the disable request. The
        // test has to log in again below before it can read vehicle 203.
        FleetServer.reset()
        tap(menu, disable)
        // Nothing on screen changes on a refusal, so the test waits two real seconds and then
        // checks that the banner is still shown.
        val end = System.currentTimeMillis() + 2000
        awaitUntil { System.currentTimeMillis() > end }
        assertTrue(disable in texts(menu))
        logIn()
        // The refused request left vehicle 203's privacy on.
        assertEquals(true, standIn(203).privacyMode)
    }
}
