/*
 * Drives the fleet journeys tab, journey details, the date range picker, the driver's dashboard
 * and calendar, and driver behaviour scores under Robolectric against FleetServer, which setUp
 * resets. A screen the app starts is not run by Robolectric itself: awaitStarted takes the first
 * matching intent from the application's started queue, dropping any before it, and builds that
 * screen. returnResult then hands its result back to the activity that asked. List checks read the
 * RecyclerView's attached child views through rows and registrations, and the calendar checks
 * reach into the calendar library's day views by reflection. The last test drives JourneyManager
 * and VehicleScoresManager directly to check where paging ends.
 */
package com.fenlevan.scorpionapp.ui.journeys

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.await
import com.fenlevan.scorpionapp.awaitAnswers
import com.fenlevan.scorpionapp.awaitUntil
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.launch
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.next
import com.fenlevan.scorpionapp.pendingRequests
import com.fenlevan.scorpionapp.start
import com.fenlevan.scorpionapp.tapToolbarRight
import com.fenlevan.scorpionapp.tap
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.domain.AuthRepository.LoginStatus
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.driver.privacy.DriverPrivacyActivity
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour.DriverBehaviourActivity
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails.DriverDetailsActivity
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.map.LocationPermissionsActivity
import com.fenlevan.scorpionapp.ui.map.osmmap.OSMCustomClusterOverlay
import com.fenlevan.scorpionapp.ui.map.osmmap.OSMMapView
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.vehicles.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour.VehicleScoresManager
import com.fenlevan.scorpionapp.ui.journeys.journeys.JourneyManager
import com.melratec.utils.endOfDay
import com.melratec.utils.timestamp
import com.melratec.utils.startOfDay
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Duration
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.osmdroid.views.overlay.Marker
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import java.util.Date

/** Journeys, journey details, date ranges, driver mode and driver behaviour, against the stand-in. */
@RunWith(FleetTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class JourneysTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private val day = 86400000L

    /**
     * Runs before every test, so each starts with the server and permissions in a known state.
     */
    @Before
    fun setUp() {
        FleetServer.reset()
        // Granting location and storage keeps system permission requests from blocking the
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * days × day is an Int times a Long, so the sum is done in Long; daysAgo(13) is 13 × 86400000
     * ms before now.
     */
    private fun daysAgo(days: Int) = Date(System.currentTimeMillis() - days * day)

    /** The fleet menu with its journeys tab open. */
    private fun journeysTab(): MenuActivity {
        // The tab is opened by its menu item view, not by text, since the journeys title may
        // appear elsewhere on the screen.
        logIn()
        val menu = launch() as MenuActivity
        tapTab(menu, R.string.menu_journeys)
        return menu
    }

    private fun driverMenu(): MenuActivity {
        // The driver API address and driver mode must be set before driverLogin, and the login
        // must succeed before the menu is launched.
        Injector.instance.settings.setAPIUrl("driver.fleet.telematics.example")
        Injector.instance.settings.isDriverMode = true
        assertEquals(LoginStatus.success, await<LoginStatus> { done -> AuthRepository.driverLogin("driver@mail.example", "Driver-Pass1") { status, _ -> done(status) } })
        return launch() as MenuActivity
    }

    private fun shows(activity: Activity, vararg text: String) = texts(activity).containsAll(text.toList())

    /**
     * On timeout the AssertionError is replaced by one that lists both the expected texts and
     * every text on screen.
     */
    private fun awaitShows(activity: Activity, vararg text: String) =
        try { awaitUntil { shows(activity, *text) } } catch (e: AssertionError) { throw AssertionError("${text.toList()} not in ${texts(activity)}") }

    /** Taps the menu's tab of [title] (the screen may show the same words elsewhere). */
    private fun tapTab(menu: MenuActivity, title: Int) = menu.getItemView(title)!!.performClick()

    /** Returns the range picked on [DateRangeActivity] to the screen that asked for it. */
    private fun pickRange(from: Activity, first: Date, last: Date) {
        // The app starts the picker through its own call, so the test waits for that intent and
        // builds the picker itself.
        val picker = awaitStarted(DateRangeActivity::class.java)
        // selectRange selects every day from first to last, and save then finishes the picker with
        // its result.
        picker.findViewById<MaterialCalendarView>(R.id.calendarView).selectRange(CalendarDay.from(first), CalendarDay.from(last))
        picker.findViewById<View>(R.id.save).performClick()
        returnResult(from, picker)
    }

    /** Returns [screen]'s result to [from], past the other requests [from] may have made. */
    private fun returnResult(from: Activity, screen: Activity) {
        // from may have asked for other results first (such as a permission screen), so requests
        // are taken off its queue until one names screen's class. first throws if none does.
        val asked = generateSequence { shadowOf(from).nextStartedActivityForResult }.first { it.intent.component?.className == screen.javaClass.name }
        // The result code and data are copied from what screen set when it finished.
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** Starts the screen of [type] once the app asks for it, passing over the others it asks for (the maps' permission screen). */
    private fun <T : Activity> awaitStarted(type: Class<T>): T {
        // Filled inside the polling block and read once the block reports success.
        var intent: Intent? = null
        awaitUntil {
            // Each poll drains the application's started-activity queue up to the first intent for
            // type, so any intents before it, like the map's permission screen, are dropped.
            intent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        // The non-null assertion holds because awaitUntil returns only after intent was set.
        return start(type, intent!!)
    }

    private fun rows(activity: Activity, list: Int = R.id.recyclerView): List<View> {
        val recycler = activity.findViewById<RecyclerView>(list)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * Each row must hold a registration TextView, or the lookup fails.
     */
    private fun registrations(activity: Activity) = rows(activity).map { it.findViewById<TextView>(R.id.registration).text.toString() }

    /** The journeys toolbar's driver behaviour screen, its vehicle scores loaded. */
    private fun driverBehaviour(): Activity {
        val menu = journeysTab()
        // Waiting for a journey to show first means the tab has loaded before the toolbar button
        // is tapped.
        awaitUntil { "Temple Way, Bristol" in texts(menu) }
        tapToolbarRight(menu)
        val behaviour = awaitStarted(DriverBehaviourActivity::class.java)
        // The screen is ready once three vehicle rows are attached.
        awaitUntil { registrations(behaviour).size == 3 }
        return behaviour
    }

    @Test
    fun theJourneysTabShowsTodaysJourneysThenAVehicleAndRange() {
        val menu = journeysTab()
        // By default the tab lists today's journeys only, so the Birmingham journey from an
        // earlier day is absent.
        awaitShows(menu, "Chelsea Embankment, London", "Temple Way, Bristol")
        assertFalse("Edgbaston, Birmingham" in texts(menu))

        tap(menu, menu.getString(R.string.journeys_seven_days))
        // Seven days widens the list to include older journeys.
        awaitUntil { shows(menu, "Battersea, London", "Edgbaston, Birmingham") }

        menu.findViewById<View>(R.id.filterButton).performClick()
        val select = awaitStarted(SelectVehicleActivity::class.java)
        awaitUntil { "Truck 1 - AB12 CDE" in texts(select) }
        tap(select, "Truck 1 - AB12 CDE")
        // Picking Truck 1 narrows the list to journeys of AB12 CDE, so journeys of other vehicles
        // leave the list.
        awaitUntil { "Edgbaston, Birmingham" !in texts(menu) && "Battersea, London" in texts(menu) }
        assertEquals(setOf("AB12 CDE"), registrations(menu).toSet())

        // Journeys that arrive after the tab is left are let go
        val earlier = pendingRequests()
        // Asking for thirty days and leaving for the map at once means the answers arrive after
        // the tab is gone. awaitAnswers waits for them, and the test fails if handling them fails.
        tap(menu, menu.getString(R.string.journeys_thirty_days))
        tapTab(menu, R.string.menu_map)
        awaitAnswers(earlier)
    }

    /** Taps the journey showing [address] on [from] and gives its details screen, its map ready. */
    private fun openJourney(from: Activity, address: String): JourneyDetailsActivity {
        tap(from, address)
        // Both steps below are needed: the permission intent is taken off the queue so later
        // awaitStarted calls only see what the details screen asks for next.
        val details = awaitStarted(JourneyDetailsActivity::class.java)
        // The map is ready half a second after it is made, once the location permission is confirmed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        awaitStarted(LocationPermissionsActivity::class.java)
        return details
    }

    /**
     * The map is found by a depth-first search of the window for the first OSMMapView.
     */
    private fun journeyMap(details: JourneyDetailsActivity) = find(details.window.decorView) { it is OSMMapView } as OSMMapView

    /**
     * single() requires exactly one custom cluster overlay on the journey map.
     */
    private fun journeyMarkers(details: JourneyDetailsActivity) =
        journeyMap(details).osmMap!!.overlays.filterIsInstance<OSMCustomClusterOverlay>().single().items

    @Test
    fun aJourneyOpensOnTheMapWithItsSummaryAndPositions() {
        val menu = journeysTab()
        awaitUntil { "Temple Way, Bristol" in texts(menu) }
        val details = openJourney(menu, "Temple Way, Bristol")
        awaitShows(details, "CD34 EFG")

        val map = journeyMap(details)
        val markers = journeyMarkers(details)
        val latitudes = markers.map { it.position.latitude }
        // Start, position and end markers, the positions thinned out along the route
        assertTrue(51.4545 in latitudes && latitudes.size == 3)

        // A tapped position shows its card, with the address the stand-in geocodes for it
        val position = markers.first { it.position.latitude == 51.4585 }
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        (listener.get(position) as Marker.OnMarkerClickListener).onMarkerClick(position, map.osmMap)
        awaitShows(details, "Temple Way, Bristol BS1 6HG")
    }

    @Test
    fun aCustomRangeIsPickedInDaysAndAskedInSeconds() {
        val menu = journeysTab()
        awaitUntil { "Temple Way, Bristol" in texts(menu) }
        tap(menu, menu.getString(R.string.journeys_custom_range))
        // 13 to 11 days ago, picked as whole days, is sent to the server as a range in seconds.
        pickRange(menu, daysAgo(13), daysAgo(11))
        // Only the journey of 12 days ago is left
        awaitUntil { rows(menu).size == 1 }
        assertEquals("Clifton, Bristol", rows(menu).single().findViewById<TextView>(R.id.startLocation).text.toString())
    }

    @Test
    fun theDateRangePickerReturnsTheWholeDaysInMilliseconds() {
        // A plain activity launches the picker for a result, so the picker's finishing and result
        // can be read without other screens.
        val launcher = start(Activity::class.java)
        launcher.startActivityForResult(Intent(launcher, DateRangeActivity::class.java), 1)
        val picker = next(launcher) as DateRangeActivity
        // Saving with no range picked leaves the picker open.
        picker.findViewById<View>(R.id.save).performClick()
        assertFalse(picker.isFinishing)

        val first = daysAgo(5)
        val last = daysAgo(2)
        // The range is selected from the later day back to the earlier one. The result still
        // starts at the earlier day.
        picker.findViewById<MaterialCalendarView>(R.id.calendarView).selectRange(CalendarDay.from(last), CalendarDay.from(first))
        picker.findViewById<View>(R.id.save).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // start is the first day's start of day, and end is the last day's end of day, both in
        // milliseconds: for 5 to 2 days ago, the range covers all four days.
        assertEquals(first.startOfDay.time, shadowOf(picker).resultIntent.getLongExtra("start", 0))
        assertEquals(last.endOfDay.time, shadowOf(picker).resultIntent.getLongExtra("end", 0))
    }

    @Test
    fun theDriverDashboardShowsTheVehicleScoreAndJourneysAndSwitchesPrivacy() {
        val menu = driverMenu()
        // The dashboard shows the driver's vehicle, its score and a journey.
        awaitShows(menu, "GH78 JKL", "82", "Hunslet, Leeds")

        menu.findViewById<LinearLayout>(R.id.privacyMode).performClick()
        val privacy = awaitStarted(DriverPrivacyActivity::class.java)
        privacy.findViewById<Button>(R.id.enable).performClick()
        // The DriverPrivacyActivity result goes back to the menu, which then turns privacy on at
        // the server.
        returnResult(menu, privacy)
        awaitUntil { privacyOnServer() == true }

        menu.findViewById<LinearLayout>(R.id.privacyMode).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUntil { privacyOnServer() == false }

        menu.findViewById<LinearLayout>(R.id.vehicleLocation).performClick()
        assertEquals(VehicleActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDriversTappedJourneyShowsItsRouteAndCard() {
        val menu = driverMenu()
        awaitShows(menu, "Hunslet, Leeds")
        val details = openJourney(menu, "Hunslet, Leeds")
        // The expected distance is formatted by UnitsUtils, so it follows the units the app uses;
        // Dan Driver is the journey's driver.
        awaitShows(details, UnitsUtils.formatDistance(4.8, decimals = 2), "Dan Driver")
        // Exactly two markers, start and end, in this order.
        assertEquals(listOf(53.785, 53.8008), journeyMarkers(details).map { it.position.latitude })
    }

    /**
     * Returns the driver's vehicle's privacy flag from the server, or null if the request fails.
     */
    private fun privacyOnServer(): Boolean? = await<Vehicle?> { done -> DriverRepository.getVehicle({ done(it) }, { done(null) }) }?.privacyMode

    @Test
    fun driverJourneysMarkTheMonthsDaysAndListADayOrRange() {
        val menu = driverMenu()
        tapTab(menu, R.string.menu_journeys)
        awaitShows(menu, "Park Row, Leeds", "Hunslet, Leeds")
        val calendar = menu.findViewById<MaterialCalendarView>(R.id.calendarView)
        // The days of this month with the driver's journeys (today, 2 and 6 days ago) are marked
        val journeyDays = listOf(0, 2, 6).map { CalendarDay.from(daysAgo(it)) }.filter { it.month == CalendarDay.today().month }.toSet()
        awaitUntil { markedDays(calendar) == journeyDays }

        // On the 1st or 2nd the day tapped lies in the month before: the calendar is moved to its month
        calendar.setCurrentDate(CalendarDay.from(daysAgo(2)), false)
        dayViews(calendar).first { it.first == CalendarDay.from(daysAgo(2)) }.second.performClick()
        // Waits until the list shows the chosen day's journey, seen by a time of 14:00:00, and no
        // longer shows a time of 09:20:00.
        awaitUntil { "14:00:00" in texts(menu) && "09:20:00" !in texts(menu) }

        menu.findViewById<Button>(R.id.selectRangeButton).performClick()
        // Choosing a range replaces the single day. The list then reaches back far enough to show
        // Headingley, and the calendar's first selected date is the range's first day.
        pickRange(menu, daysAgo(7), daysAgo(1))
        awaitUntil { "Headingley, Leeds" in texts(menu) }
        assertEquals(CalendarDay.from(daysAgo(7)), calendar.selectedDates.first())
    }

    @Test
    fun driverBehaviourListsVehicleScoresAndOpensAVehiclesJourneys() {
        val behaviour = driverBehaviour()
        // Before any sorting, the scores keep the server's order.
        assertEquals(listOf("AB12 CDE", "CD34 EFG", "EF56 GHI"), registrations(behaviour))

        // Each vehicle row's viewJourneys button opens DriverDetailsActivity for that vehicle,
        // which lists its three journeys.
        rows(behaviour).first().findViewById<RelativeLayout>(R.id.viewJourneys).performClick()
        val vehicle = awaitStarted(DriverDetailsActivity::class.java)
        awaitShows(vehicle, "AB12 CDE")
        awaitUntil { rows(vehicle).size == 3 }
        rows(vehicle).first().findViewById<RelativeLayout>(R.id.showJourney).performClick()
        awaitStarted(JourneyDetailsActivity::class.java)
    }

    @Test
    fun theScoreOrderCyclesHighLowAndBackToTheServersOrder() {
        val behaviour = driverBehaviour()
        val score = behaviour.findViewById<LinearLayout>(R.id.score)

        // The first click sorts highest score first, the second lowest first, and the third goes
        // back to the server's order: CD34 EFG, AB12 CDE, EF56 GHI, then the reverse, then AB12
        // CDE, CD34 EFG, EF56 GHI.
        score.performClick()
        awaitUntil { registrations(behaviour) == listOf("CD34 EFG", "AB12 CDE", "EF56 GHI") }
        score.performClick()
        awaitUntil { registrations(behaviour) == listOf("EF56 GHI", "AB12 CDE", "CD34 EFG") }
        score.performClick()
        awaitUntil { registrations(behaviour) == listOf("AB12 CDE", "CD34 EFG", "EF56 GHI") }
    }

    @Test
    fun pagingStopsAtTheLastPageOfEachList() {
        logIn()
        // Both ends of the range are timestamps, spanning the last 30 days.
        val to = Date().timestamp
        val from = daysAgo(30).timestamp
        var journeys = listOf<String?>()
        // The first callback replaces the list with the first page and the second appends later
        // pages, so the size counts every journey fetched.
        val fleet = JourneyManager({ journeys = it.map { j -> j.startAddress } }, { journeys = journeys + it.map { j -> j.startAddress } }, {}, {})
        fleet.getJourneys(null, from, to)
        // All 7 journeys of the 30 days have arrived, and hasNext then reports no page left.
        awaitUntil { journeys.size == 7 }
        assertFalse(fleet.hasNext())

        var scores = 0
        // The same pattern for scores: the first page sets the count and later pages add to it, up
        // to the 3 vehicles.
        val behaviour = VehicleScoresManager({ scores = it.size }, { scores += it.size }, {}, {})
        behaviour.getVehicles(from, to)
        awaitUntil { scores == 3 }
        assertFalse(behaviour.hasNext())
    }

    /** A calendar's day views, with their days. */
    private fun dayViews(view: View): List<Pair<CalendarDay, View>> = when {
        view.javaClass.simpleName == "DayView" -> listOf(view.javaClass.getMethod("getDate").apply { isAccessible = true }.invoke(view) as CalendarDay to view)
        view is ViewGroup -> (0 until view.childCount).flatMap { dayViews(view.getChildAt(it)) }
        else -> listOf()
    }

    /** The days that a calendar marks with a background of their own. */
    private fun markedDays(calendar: View) =
        dayViews(calendar).filter { (_, view) -> view.javaClass.getDeclaredField("customBackground").apply { isAccessible = true }.get(view) != null }.map { it.first }.toSet()

    /**
     * Depth-first and in child order: returns the first view that matches, or null when none does.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }
}
