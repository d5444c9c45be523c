/*
 * Drives the installer part of the app under Robolectric, from login and the landing through each
 * series' screens, the new vehicle chain, Bluetooth diagnosis and the tracker advert parser. setUp
 * resets FleetServer and also clears InstallerApp's static configOptions and fitters, which would
 * otherwise carry over from one test to the next. landing() signs in with the fitter account and
 * lets the launch route to the landing once the installer configuration has loaded. Small
 * extensions fill form fields, pick options from selector dialogs and hand a child screen's result
 * back to its parent through Robolectric's shadows. installerGet reads server state back as JSON,
 * and the Bluetooth helpers turn on LE and hand made-up adverts to every running scan.
 */
package com.melratec.installer

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.await
import com.fenlevan.scorpionapp.awaitUntil
import com.fenlevan.scorpionapp.launch
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.next
import com.fenlevan.scorpionapp.start
import com.fenlevan.scorpionapp.tap
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.util.views.ValidatedEditText
import com.melratec.installer.contactForm.InstallerContactFormActivity
import com.melratec.installer.data.FOB
import com.melratec.installer.data.InstallPhase
import com.melratec.installer.data.ModemStatus
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.UnitState
import com.melratec.installer.data.hexToByteArray
import com.melratec.installer.debug.DebugActivity
import com.melratec.installer.diagnosis.InstallerDiagnosisActivity
import com.melratec.installer.domain.InstallerRepository
import com.melratec.installer.landing.InstallerLandingActivity
import com.melratec.installer.newVehicle.InstallerAddAddressActivity
import com.melratec.installer.newVehicle.InstallerFindCustomerActivity
import com.melratec.installer.newVehicle.InstallerFindUnitActivity
import com.melratec.installer.newVehicle.InstallerNewCustomerActivity
import com.melratec.installer.newVehicle.InstallerNewUnitActivity
import com.melratec.installer.newVehicle.InstallerNewUserActivity
import com.melratec.installer.newVehicle.InstallerNewVehicleActivity
import com.melratec.installer.newVehicle.InstallerVehicleLocationActivity
import com.melratec.installer.newVehicle.InstallerVehicleLocationType
import com.melratec.installer.series.m.InstallerSeriesMActivity
import com.melratec.installer.series.m.InstallerSeriesMBrandActivity
import com.melratec.installer.series.x.InstallerSeriesXDocViewerActivity
import com.melratec.installer.series.x.InstallerSeriesXOptionsActivity
import com.melratec.installer.views.InstallerFormEditText
import com.melratec.installer.views.InstallerFormSelector
import com.hbb20.CountryCodePicker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog

/** The installer, reached from the start with the stand-in's fitter account. */
@RunWith(FleetTestRunner::class)
@Config(qualifiers = "h1200dp")
class InstallerTest {
    /**
     * Looked up again each time, so every test uses its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = Injector.instance.settings
    /**
     * Screen texts are compared through the resources, so the tests follow whatever the strings
     * say.
     */
    private fun string(id: Int) = app.getString(id)

    @Before
    fun setUp() {
        FleetServer.reset()
        // Cleared so that each test loads the configuration itself; isConfigLoaded depends on
        // these.
        InstallerApp.configOptions = null
        InstallerApp.fitters = null
    }

    /** The installer's landing, reached as the launch routes a stored fitter session. */
    private fun landing(): InstallerLandingActivity {
        // The fitter account signs in against the installer host.
        logIn("fitter@mail.example", "Fitter-Pass1", "installer.fleet.telematics.example")
        // Set after login so that the launch routes to the installer rather than the fleet app.
        settings.installerMode = true
        val landing = launch() as InstallerLandingActivity
        // Screens that need the configuration or the fitters are only opened after it has loaded.
        awaitUntil { InstallerApp.isConfigLoaded() }
        return landing
    }

    private fun Activity.field(id: Int) = findViewById<InstallerFormEditText>(id)
    /**
     * Writes through InstallerFormEditText's text property, the same value the screens validate.
     */
    private fun Activity.type(id: Int, text: String) { field(id).text = text }
    private fun Activity.tapDone() = findViewById<Button>(R.id.done).performClick()

    /** Picks [item] in the options that the selector [id] shows. */
    private fun Activity.choose(id: Int, item: String) {
        // Clicking a selector opens an AppCompat list dialog; the latest dialog is taken to be
        // that one.
        findViewById<View>(id).performClick()
        val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Clicks the row whose adapter item equals [item]; first() throws if no row matches, which
        // fails the test.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == item }, 0)
    }

    /** Starts the screen [from] asked a result of, lets [work] fill it, goes back, and hands its result to [from]. */
    private fun <T : Activity> returnFrom(from: Activity, work: (T) -> Unit = {}) {
        // Peeked before next() consumes the started intent, since the result has to be delivered
        // against this same request.
        val asked = shadowOf(from).peekNextStartedActivityForResult()
        @Suppress("UNCHECKED_CAST") val screen = next(from) as T
        work(screen)
        // Going back is what makes the child screen set its result.
        screen.onBackPressed()
        // Delivers the child's result code and data to [from] as if the system had returned it.
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** Picks the address the stand-in's postcode lookup gives first for [postcode]. */
    private fun lookUpAddress(postcode: String, first: String) = { screen: InstallerAddAddressActivity ->
        screen.field(R.id.postcodeLookup).text = postcode
        awaitUntil { first in texts(screen) }
        tap(screen, first)
    }

    /**
     * Issues a plain GET and parses the whole body as one JSON object; the tests use the
     * "__installer" path to read back recorded interests and document requests.
     */
    private fun installerGet(path: String): JSONObject {
        val connection = URL("https://installer.fleet.telematics.example/$path").openConnection() as HttpURLConnection
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    // ---- Bluetooth LE through Robolectric's shadows

    private fun bluetoothOn() {
        // Scanning screens check for LE support, the location permission and an enabled adapter,
        // so all three are set before they start.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(adapter()).setEnabled(true)
    }

    private fun adapter(): BluetoothAdapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /** Hands every running scan an advert from [mac]. */
    private fun advertise(mac: String, hex: String, rssi: Int = -50) {
        val scanner = shadowOf(adapter().bluetoothLeScanner)
        // With no scan running the advert would go nowhere, so the helper fails loudly instead.
        assertTrue("no scan is running", scanner.scanCallbacks.isNotEmpty())
        // The default signal of -50 counts as near in the fob test, while -80 does not.
        val result = ScanResult(adapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(hex.hexToByteArray()), rssi, SystemClock.elapsedRealtimeNanos())
        // Sends the advert to a copy of the callback list, so callbacks that start or stop scans
        // while handling it do not change the list being walked; 1 is the all-matches callback
        // type.
        scanner.scanCallbacks.toList().forEach { it.onScanResult(1, result) }
    }

    /**
     * The advert below must belong to this address: the parser rejects it under another one.
     */
    private val trackerMac = "E0:40:00:0A:C0:11"
    /**
     * Parsed in the last test into unit 704529 with its state, phase, voltage, modem, ignition and
     * GPS values.
     */
    private val trackerAdvert = "0AFF2C833CF00AC0110000"

    // ---- Jobs

    @Test
    fun aFitterLogsInFromTheStartToTheLandingAndLogsOut() {
        // A fresh launch with no session lands on login.
        val login = launch() as LoginActivity
        login.findViewById<ValidatedEditText>(com.fenlevan.scorpionapp.R.id.email).setText("fitter@mail.example")
        login.findViewById<Button>(com.fenlevan.scorpionapp.R.id.login).performClick()
        // The email is checked first, and a fitter email switches the app to installer mode before
        // any password is asked.
        awaitUntil { settings.installerMode }
        login.findViewById<ValidatedEditText>(com.fenlevan.scorpionapp.R.id.password).setText("Fitter-Pass1")
        login.findViewById<Button>(com.fenlevan.scorpionapp.R.id.login).performClick()
        awaitUntil { shadowOf(login).peekNextStartedActivity() != null }
        var screen = next(login)
        // Follows each started screen in turn until the landing is reached, whatever screens come
        // in between.
        while (screen !is InstallerLandingActivity) screen = next(screen)
        awaitUntil { InstallerApp.isConfigLoaded() }

        // The landing lists all four series.
        val series = listOf(R.string.installer_a_series, R.string.installer_m_series, R.string.installer_s_series, R.string.installer_x_series)
        assertTrue(texts(screen).containsAll(series.map { string(it) }))

        shadowOf(screen).clickMenuItem(R.id.action_logout)
        // Logging out leaves installer mode, drops the token and sends the app back to the launch
        // screen.
        assertFalse(settings.installerMode)
        assertNull(settings.getToken())
        assertEquals(LaunchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRefusedConfigurationEndsTheSessionAtTheLaunch() {
        // A fleet manager's token on an installer route: the stand-in answers 403
        logIn()
        settings.installerMode = true
        // The 403 may end the session before the landing is followed
        launch()
        // The refusal clears the token asynchronously; the wait ends once it has.
        awaitUntil { settings.getToken() == null }
        // The configuration was never stored, since the server refused it.
        assertFalse(InstallerApp.isConfigLoaded())
        // With the token gone, launching again leads to login.
        assertTrue(launch() is LoginActivity)
    }

    @Test
    fun theASeriesContactFormRegistersInterest() {
        val landing = landing()
        tap(landing, string(R.string.installer_a_series))
        val form = next(landing) as InstallerContactFormActivity

        form.type(R.id.name, "Ada Fitter")
        form.type(R.id.phone, "+441632960001")
        form.tapDone()
        // The email is still empty, so the form refuses to send and shows the fill-all error.
        assertTrue(string(R.string.common_fill_all_error) in texts(form))

        form.type(R.id.email, "ada@mail.example")
        form.tapDone()
        // A dialog showing is the sign that sending succeeded.
        awaitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The first recorded interest must be this form's, with its name, type and email.
        val interest = installerGet("__installer").getJSONArray("interests").getJSONObject(0)
        assertEquals("Ada Fitter", interest.getString("name"))
        assertEquals("a-series", interest.getString("interest_type"))
        assertEquals("ada@mail.example", interest.getString("email"))
    }

    @Test
    fun theMSeriesOpensVehicleCreationAndDiagnosis() {
        val landing = landing()
        tap(landing, string(R.string.installer_m_series))
        val brands = next(landing) as InstallerSeriesMBrandActivity
        tap(brands, string(R.string.installer_m_series_scorpiontrack))
        val series = next(brands) as InstallerSeriesMActivity
        assertEquals(string(R.string.installer_m_series), series.title.toString())

        tap(series, string(R.string.installer_m_series_create))
        assertTrue(next(series) is InstallerFindUnitActivity)

        tap(series, string(R.string.installer_m_series_diagnosis))
        // Only the target of the start is checked; the diagnosis screen is not built here.
        assertEquals(InstallerDiagnosisActivity::class.java.name, shadowOf(series).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutTheConfigurationCreatingAVehicleOffersARetry() {
        val landing = landing()
        // With the fitters gone, creating a vehicle cannot go on until they are loaded again.
        InstallerApp.fitters = null
        tap(landing, string(R.string.installer_m_series))
        val brands = next(landing)
        tap(brands, string(R.string.installer_m_series_scorpiontrack))
        val series = next(brands)

        tap(series, string(R.string.installer_m_series_create))
        // Nothing starts; a dialog offers to retry instead.
        assertNull(shadowOf(series).peekNextStartedActivity())
        val dialog = ShadowAlertDialog.getLatestDialog() as AppCompatAlertDialog
        dialog.getButton(AppCompatAlertDialog.BUTTON_POSITIVE).performClick()
        // Retrying loads the fitters, and only then does the unit search start.
        awaitUntil { shadowOf(series).peekNextStartedActivity() != null }
        assertTrue(next(series) is InstallerFindUnitActivity)
    }

    @Test
    fun aFitterCreatesACustomerAUserAndAVehicleOnAFreeUnit() {
        val landing = landing()
        tap(landing, string(R.string.installer_m_series))
        val brands = next(landing)
        tap(brands, string(R.string.installer_m_series_scorpiontrack))
        val series = next(brands)
        tap(series, string(R.string.installer_m_series_create))

        // The unit: looked up as typed, free
        val findUnit = next(series) as InstallerFindUnitActivity
        findUnit.type(R.id.unitId, "9100")
        // The Enter key on the unit field is what starts the lookup.
        findUnit.field(R.id.unitId).field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // The expected line is the resource string with its _type and _availability placeholders
        // filled in, the way the screen fills them.
        val free = string(R.string.installer_find_unit_found).replace("_type", "M Series")
            .replace("_availability", string(R.string.installer_find_unit_available))
        awaitUntil { free in texts(findUnit) }
        findUnit.tapDone()

        // A new customer, its address found by postcode
        val findCustomer = next(findUnit) as InstallerFindCustomerActivity
        findCustomer.findViewById<Button>(R.id.create).performClick()
        val newCustomer = next(findCustomer) as InstallerNewCustomerActivity
        newCustomer.type(R.id.name, "Dock Garage")
        newCustomer.type(R.id.email, "dock.garage@mail.example")
        newCustomer.type(R.id.phone, "+441632960002")
        newCustomer.findViewById<View>(R.id.address).performClick()
        // The address screen is answered with the first address the postcode lookup offers.
        returnFrom(newCustomer, lookUpAddress("DA1 1AA", "1 Dock Road, Riverside, , Dartford, Kent"))
        newCustomer.tapDone()
        // The country comes back from the address screen with the picked address.
        assertEquals("GB", newCustomer.request.country)
        // The next screen starts only after the server has created the customer.
        awaitUntil { shadowOf(newCustomer).peekNextStartedActivity() != null }

        // Its user
        val newUser = next(newCustomer) as InstallerNewUserActivity
        newUser.type(R.id.firstName, "Dora")
        newUser.type(R.id.lastName, "Dock")
        newUser.type(R.id.phone, "+447700900123")
        newUser.type(R.id.email, "dora.dock@mail.example")
        newUser.findViewById<View>(R.id.address).performClick()
        returnFrom<InstallerAddAddressActivity>(newUser) {
            lookUpAddress("SW1A 1AA", "10 Example Street, , , London, Greater London")(it)
            // A country picked on the address screen overrides the one the lookup gave.
            it.findViewById<CountryCodePicker>(R.id.ccp).setCountryForNameCode("IE")
        }
        // The address opened again keeps the country picked
        newUser.findViewById<View>(R.id.address).performClick()
        // Opening the address again and going straight back must not lose the picked country.
        returnFrom<InstallerAddAddressActivity>(newUser)
        newUser.tapDone()
        // The user is sent with the country picked, not the one the lookup gave.
        assertEquals("IE", newUser.request.country)
        awaitUntil { shadowOf(newUser).peekNextStartedActivity() != null }

        // The vehicle, its unit set up with the configuration's fitter, module and aux 0
        val newVehicle = next(newUser) as InstallerNewVehicleActivity
        for ((id, text) in listOf(R.id.registration to "DK24 GAR", R.id.vin to "WF0XXXTTGXKA12345",
                R.id.make to "Ford", R.id.model to "Transit", R.id.colour to "White")) newVehicle.type(id, text)
        newVehicle.findViewById<View>(R.id.unit).performClick()
        // The unit screen lists the configuration's fitters, from which this name comes.
        returnFrom<InstallerNewUnitActivity>(newVehicle) { unit ->
            assertTrue("Finn Fitter" in texts(unit))
            unit.findViewById<View>(R.id.aux0).performClick()
            // The aux 0 screen is opened and returned from unchanged.
            returnFrom<Activity>(unit)
            unit.choose(R.id.driverModule, "Driver ID")
            unit.choose(R.id.driverOptions, "Keypad")
        }
        // Opened again, the unit shows the choices made
        newVehicle.findViewById<View>(R.id.unit).performClick()
        returnFrom<InstallerNewUnitActivity>(newVehicle) { unit ->
            assertEquals("Keypad", unit.findViewById<InstallerFormSelector>(R.id.driverOptions).text)
        }
        newVehicle.tapDone()
        awaitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The confirmation dialog's positive button submits the vehicle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        awaitUntil { shadowOf(newVehicle).peekNextStartedActivity() != null }
        // A finished vehicle returns the fitter to the landing.
        assertTrue(next(newVehicle) is InstallerLandingActivity)

        val unit = await<Any?> { done -> InstallerRepository.getUnit("9100", { done(it) }, { done(null) }) }
        // The server now counts unit 9100 as in use, since a vehicle was fitted with it.
        assertEquals(1, (unit as com.fenlevan.scorpionapp.data.models.installer.InstallerUnit).inUse)
        // The failure callback answers with an empty list, so a failed lookup fails the equality
        // check rather than hanging.
        val customers = await<List<String?>> { done -> InstallerRepository.getCustomers("Dock Garage", { list -> done(list.map { it.company }) }, { done(listOf()) }) }
        assertEquals(listOf("Dock Garage"), customers)
    }

    @Test
    fun theNewVehicleChainRefusesMissingFieldsAndShowsAUnitInUse() {
        landing()
        // Each screen of the chain is started on its own, without the screens before it.
        val findUnit = start(InstallerFindUnitActivity::class.java)
        findUnit.tapDone()
        // Done with no unit id gives the unit error.
        assertTrue(string(R.string.installer_find_unit_error) in texts(findUnit))
        findUnit.type(R.id.unitId, "9001")
        findUnit.field(R.id.unitId).field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // Unit 9001 is found but reported as not available, checked by containment since the line
        // carries more text.
        awaitUntil { texts(findUnit).any { string(R.string.installer_find_unit_not_available) in it } }

        val fillAll = string(R.string.common_fill_all_error)
        val customer = start(InstallerNewCustomerActivity::class.java)
        customer.type(R.id.name, "No Address Ltd")
        customer.type(R.id.email, "no.address@mail.example")
        customer.type(R.id.phone, "+441632960003")
        customer.tapDone()
        assertTrue(fillAll in texts(customer))
        // No address was given, so the customer is refused and nothing starts.
        assertNull(shadowOf(customer).peekNextStartedActivity())

        // The user and vehicle screens take the customer id from their intent, here customer 1.
        val user = start(InstallerNewUserActivity::class.java, Intent(app, InstallerNewUserActivity::class.java).putExtra("customerId", 1))
        user.type(R.id.firstName, "Nobody")
        user.tapDone()
        assertTrue(fillAll in texts(user))

        val vehicle = start(InstallerNewVehicleActivity::class.java, Intent(app, InstallerNewVehicleActivity::class.java).putExtra("customerId", 1))
        vehicle.type(R.id.registration, "NO 1")
        vehicle.tapDone()
        assertTrue(fillAll in texts(vehicle))
        // The vehicle was refused before its confirmation dialog, so no alert dialog was ever
        // shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun diagnosisShowsATrackerFoundByBluetoothAndItsInstallSteps() {
        // Must come before the diagnosis screen starts, or it finds Bluetooth off and starts no
        // scan.
        bluetoothOn()
        val landing = landing()
        tap(landing, string(R.string.installer_m_series))
        val brands = next(landing)
        tap(brands, string(R.string.installer_m_series_scorpiontrack))
        val series = next(brands)
        tap(series, string(R.string.installer_m_series_diagnosis))
        val diagnosis = next(series) as InstallerDiagnosisActivity

        advertise(trackerMac, trackerAdvert)
        // The installed-unit title, with its _tracker placeholder filled by the unit id the advert
        // carries.
        val found = string(R.string.search_unit_title_installed).replace("_tracker", "704529")
        awaitUntil { found in texts(diagnosis) }

        tap(diagnosis, found)
        // Opening the unit shows its install steps, ending with the completed step.
        awaitUntil { string(R.string.install_completed) in texts(diagnosis) }
        tap(diagnosis, string(R.string.install_more_details))
        awaitUntil { diagnosis.title == string(R.string.more_details_title) }

        shadowOf(diagnosis).clickMenuItem(R.id.action_contact_us)
        val contact = ShadowAlertDialog.getLatestDialog() as AppCompatAlertDialog
        // The contact dialog's message includes InstallerApp's phone number.
        assertTrue(contact.findViewById<TextView>(android.R.id.message)!!.text.contains(InstallerApp.scorpionPhone))
    }

    @Test
    fun fobSearchMatchesNearbyFobsWithTheUnitsTags() {
        bluetoothOn()
        landing()
        val diagnosis = start(InstallerDiagnosisActivity::class.java)
        advertise(trackerMac, trackerAdvert)
        val found = string(R.string.search_unit_title_installed).replace("_tracker", "704529")
        awaitUntil { found in texts(diagnosis) }
        tap(diagnosis, found)
        awaitUntil { string(R.string.install_open_fobs) in texts(diagnosis) }
        tap(diagnosis, string(R.string.install_open_fobs))

        // The fob title is built from the last four bytes of the address, so 86:00:07:8C:A6:2D
        // appears as 078CA62D.
        advertise("86:00:07:8C:A6:2D", "0303AAFE")          // a tag of unit 704529, near
        advertise("86:00:1A:2B:3C:4D", "0303AAFE", -80)     // its other tag, too far: not counted
        advertise("86:00:55:66:77:88", "0303AAFE")          // near, of no tag of this unit
        // The last advert's fob appearing means all three adverts have been handled.
        awaitUntil { string(R.string.fob_item_title).replace("_tracker", "55667788") in texts(diagnosis) }
        val tags = diagnosis.findViewById<RecyclerView>(R.id.vtsRecyclerView)
        // Finds the row titled with the fob's tag and reports whether its found icon shows;
        // first() fails the test if no such row exists.
        fun found(tag: String) = (0 until tags.childCount).map { tags.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title).text == "FOB $tag" }.findViewById<View>(R.id.foundIcon).isShown
        assertTrue(found("078CA62D"))
        // The far tag belongs to the unit but was heard at -80, so it is not marked found.
        assertFalse(found("1A2B3C4D"))
    }

    @Test
    fun theSSeriesBrowsesMakesModelsVariantsAndOptions() {
        val landing = landing()
        tap(landing, string(R.string.installer_s_series))
        val makes = next(landing)
        // Each list fills from the server, so each level waits for a known entry before tapping.
        awaitUntil { "Volvo" in texts(makes) }
        tap(makes, "Ford")
        val models = next(makes)
        awaitUntil { "Focus" in texts(models) }
        tap(models, "Transit")
        val variants = next(models)
        awaitUntil { "2019-2023" in texts(variants) }
        tap(variants, "2019-2023")
        val options = next(variants)
        awaitUntil { "Connect to the CAN bus behind the dash" in texts(options) }
    }

    @Test
    fun theXSeriesBrowsesToAVariantAndViewsOrRequestsItsDocument() {
        val landing = landing()
        tap(landing, string(R.string.installer_x_series))
        var screen = next(landing)
        // At each level the wait lasts for both the entry to pick and another expected entry, then
        // the entry is tapped and the next screen followed.
        for ((pick, shown) in listOf("Car" to "Van", "Ford" to "Nissan", "Focus" to "Focus", "2018" to "2020")) {
            awaitUntil { shown in texts(screen) && pick in texts(screen) }
            tap(screen, pick)
            screen = next(screen)
        }
        // After the four picks the current screen is the variant list.
        val variants = screen
        awaitUntil { texts(variants).containsAll(listOf("Hatchback", "Estate")) }

        // Estate has no document to view: it is requested by email
        tap(variants, "Estate")
        val estate = next(variants) as InstallerSeriesXOptionsActivity
        assertTrue("Hazard lights flash twice" in texts(estate))
        tap(estate, string(R.string.installer_x_series_request))
        (ShadowAlertDialog.getLatestDialog() as AppCompatAlertDialog).getButton(AppCompatAlertDialog.BUTTON_POSITIVE).performClick()
        // The request is recorded asynchronously; exactly one must exist.
        awaitUntil { installerGet("__installer").getJSONArray("document_requests").length() == 1 }
        // The Estate variant is requested as variant 1112.
        assertEquals(1112, installerGet("__installer").getJSONArray("document_requests").getJSONObject(0).getInt("variant_id"))

        tap(variants, "Hatchback")
        val hatchback = next(variants)
        tap(hatchback, string(R.string.installer_x_series_view))
        val viewer = next(hatchback) as InstallerSeriesXDocViewerActivity
        val page = viewer.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The Hatchback's document loads from variant 1111's download address in a WebView, the
        // first child of the content view.
        assertEquals("https://installer.fleet.telematics.example/v1/x-series/variants/1111/download", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun theDebugScreenListsRawTrackerAdverts() {
        bluetoothOn()
        val debug = start(DebugActivity::class.java)
        advertise(trackerMac, trackerAdvert)
        awaitUntil { trackerMac in texts(debug) }
        // The screen shows the advert's first 14 hex digits, the first 7 bytes, in lower case.
        assertTrue(trackerAdvert.take(14).lowercase() in texts(debug))
    }

    @Test
    fun theVehicleLocationScreenReturnsTheTappedGridCell() {
        // Each view type is checked at its two corners: top from F1 to A7, side from K1 to G7.
        for ((type, corners) in listOf(InstallerVehicleLocationType.TOP to ("F1" to "A7"), InstallerVehicleLocationType.SIDE to ("K1" to "G7"))) {
            val screen = start(InstallerVehicleLocationActivity::class.java,
                Intent(app, InstallerVehicleLocationActivity::class.java).putExtra(InstallerVehicleLocationActivity.KEY_TYPE, type))
            val image = screen.findViewById<View>(R.id.image)
            val container = screen.findViewById<View>(R.id.container)
            // A touch at (0, 0) gives the first corner, one at the far bottom-right pixel gives
            // the second, and one above the container is clamped to the first corner.
            for ((x, y, cell) in listOf(Triple(0f, 0f, corners.first), Triple(container.width - 1f, container.height - 1f, corners.second),
                    Triple(0f, -container.height.toFloat(), corners.first))) {
                image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
                // Each touch sets the result at once, so the latest result intent is read after
                // each one.
                assertEquals(cell, shadowOf(screen).resultIntent.getStringExtra(InstallerVehicleLocationActivity.RESULT_COORD_KEY))
            }
        }
    }

    // ---- Rules

    @Test
    fun trackerAdvertsParseOnlyWhenWholeAndOfTheAdvertisingUnit() {
        val tracker = Tracker(trackerMac, trackerAdvert.hexToByteArray())
        assertTrue(tracker.isValid())
        // The id the advert carries matches the one the diagnosis screen shows.
        assertEquals(704529L, tracker.id)
        assertEquals(UnitState.IS_SET, tracker.state)
        assertEquals(InstallPhase.INSTALL_COMPLETE, tracker.installPhase)
        assertEquals(13.1, tracker.voltage!!, 0.001)
        assertEquals(ModemStatus.ONLINE, tracker.modemStatus)
        assertEquals(true, tracker.ignition)
        assertEquals(15, tracker.gps!!.satellites)

        // The advert names another unit than the MAC address
        assertFalse(Tracker("E0:40:00:0A:C0:12", trackerAdvert.hexToByteArray()).isValid())
        // Cut short before the unit id
        assertFalse(Tracker(trackerMac, trackerAdvert.take(12).hexToByteArray()).isValid())
    }
}
