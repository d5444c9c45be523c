/*
 * Walks the fleet menu flows for geofences, alerts, reporting and subscriptions. Each test resets
 * FleetServer and logs in, and menu follows LaunchActivity into MenuActivity; geofences,
 * alertsTab, details, createAlert, assign, subscriptions, plans and chooseCard then go deeper from
 * there. Started screens are built with next, and results go back through returnResult because
 * Robolectric does not deliver them. What the server ends up holding is read back through the
 * repositories with await, and the static chosen payment method is cleared after every test.
 */
package com.fenlevan.scorpionapp.ui.geofences

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.await
import com.fenlevan.scorpionapp.awaitUntil
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.models.Coupon
import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.AlertRepository
import com.fenlevan.scorpionapp.ui.domain.GeofenceRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.next
import com.fenlevan.scorpionapp.start
import com.fenlevan.scorpionapp.tap
import com.fenlevan.scorpionapp.tapToolbarRight
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.views
import com.fenlevan.scorpionapp.ui.account.account.AccountFragment
import com.fenlevan.scorpionapp.ui.geofences.assignVehicles.AssignVehiclesActivity
import com.fenlevan.scorpionapp.ui.geofences.createAlert.CreateAlertActivity
import com.fenlevan.scorpionapp.ui.geofences.createAlert.CreateAlertStep2Fragment
import com.fenlevan.scorpionapp.ui.geofences.geofenceDetails.GeofenceDetailsActivity
import com.fenlevan.scorpionapp.ui.geofences.geofences.GeofencesFragment
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.payments.CardsManagerActivity
import com.fenlevan.scorpionapp.ui.payments.SubscriptionPlansActivity
import com.fenlevan.scorpionapp.ui.payments.SubscriptionsActivity
import com.fenlevan.scorpionapp.ui.payments.views.SubscriptionCouponsFragment
import com.fenlevan.scorpionapp.ui.reporting.ReportingDropdownItem
import com.fenlevan.scorpionapp.ui.reporting.ReportingInputItem
import com.fenlevan.scorpionapp.ui.reporting.ReportingSegmentedItem
import com.fenlevan.scorpionapp.ui.reporting.reporting.ReportingFragment
import com.stripe.android.model.PaymentMethod
import com.stripe.android.view.PaymentMethodsActivity
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Polygon
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Geofences and alerts, reporting, subscriptions and payments, from the fleet menu. */
@RunWith(FleetTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GeofencesTest {

    @Before
    fun setUp() {
        FleetServer.reset()
        logIn()
    }

    @After
    fun tearDown() {
        // chosenPaymentMethod is static, so a card set by one test would otherwise reach the next.
        PaymentMethodsActivity.chosenPaymentMethod = null
    }

    /** What the stand-in holds, fetched through the app's repositories. */
    private fun alerts() = await<List<Alert>> { done -> AlertRepository.getAlerts(done) }
    /**
     * first throws if no alert has that name.
     */
    private fun alert(name: String) = alerts().first { it.name == name }
    private fun geofencesHeld() = await<List<Geofence>> { done -> GeofenceRepository.getGeofences(done) }
    private fun vehicle(id: Int) = await<Vehicle> { done -> VehicleRepository.getVehicle(id, false, done, null) }

    /**
     * Runs every task already due on the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The program's start up to the fleet menu; what the home map asks for on the way is left unanswered. */
    private fun menu(): MenuActivity {
        // After logIn, LaunchActivity must route to MenuActivity.
        val menu = next(start(LaunchActivity::class.java)) as MenuActivity
        // Drains the other recorded starts, so a later next gets the screen that a tap opened.
        while (shadowOf(menu).nextStartedActivity != null) continue
        return menu
    }

    private fun geofences(): MenuActivity {
        val menu = menu()
        tap(menu, menu.getString(R.string.menu_geofences))
        // "Depot" appears once the geofence list has loaded.
        awaitUntil { "Depot" in texts(menu) }
        return menu
    }

    private fun alertsTab(): MenuActivity {
        val menu = geofences()
        tap(menu, menu.getString(R.string.geofences_tab_alerts))
        awaitUntil { "Depot exit" in texts(menu) }
        return menu
    }

    /** The row of [list] that shows [text]. */
    private fun row(activity: Activity, list: Int, text: String) = row(activity.window.decorView, list, text)

    private fun row(root: View, list: Int, text: String): View {
        val recycler = root.findViewById<RecyclerView>(list)
        // Laying the list out in a 1000×4000 box makes it create its rows; without layout
        // childCount stays 0. Rows past that height are not found.
        recycler.measure(0, 0); recycler.layout(0, 0, 1000, 4000)
        // first throws if no laid-out row shows the text.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { row -> texts(row).contains(text) }
    }

    /**
     * This member function wins over the imported texts inside this class. It collects each
     * visible TextView's text depth first, drops any subtree under a view that is not VISIBLE,
     * keeps empty texts and never reads hints.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> listOf()
    }

    /** Hands the result [started] finished with back to [caller]. */
    private fun returnResult(caller: Activity, started: Activity) {
        // Hands the started screen's own intent, result code and result data back to the caller's
        // result handling.
        shadowOf(caller).receiveResult(started.intent, shadowOf(started).resultCode, shadowOf(started).resultIntent)
    }

    /** Opens the geofence details screen that [menu] asked for, with the map ready. */
    private fun details(menu: MenuActivity): GeofenceDetailsActivity {
        // Granted before the screen is built so the map and location need no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
        val details = next(menu) as GeofenceDetailsActivity
        // Before the map is ready the location button does nothing
        details.findViewById<View>(R.id.locationButton).performClick()
        // 600 ms of clock time lets the map's delayed setup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Opens and drops every screen the details screen requested, so later next calls are not
        // misled.
        while (shadowOf(details).peekNextStartedActivity() != null) next(details)
        idle()
        return details
    }

    private fun chooseInDialog(item: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Matches items by toString; first throws if the item is missing.
        val position = (0 until dialog.listView.adapter.count).first { dialog.listView.adapter.getItem(it).toString() == item }
        // A null view and id 0 are enough to fire the list's click listener for that position.
        dialog.listView.performItemClick(null, position, 0)
    }

    // Jobs

    @Test
    fun geofencesAndAlertsListByNameAndAnAlertIsDeletedOnConfirmation() {
        val menu = geofences()
        val shown = texts(menu)
        // Names are listed in order, so "Central London" comes above "Depot".
        assertTrue(shown.indexOf("Central London") < shown.indexOf("Depot"))

        tap(menu, menu.getString(R.string.geofences_tab_alerts))
        awaitUntil { "City entry" in texts(menu) }
        row(menu, R.id.alertsList, "City entry").findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUntil { "City entry" !in texts(menu) }
        assertEquals(listOf("Depot exit"), alerts().map { it.name })
    }

    @Test
    fun aGeofenceIsCreatedFromAddAndTheListReloadsOnReturn() {
        val menu = geofences()
        menu.findViewById<View>(R.id.addButton).performClick()
        val details = details(menu)

        details.findViewById<EditText>(R.id.geofenceName).setText("Yard")
        tapToolbarRight(details)
        awaitUntil { details.isFinishing }
        val saved = geofencesHeld().first { it.name == "Yard" }
        // A new geofence is saved with a radius of 500.
        assertEquals(500.0, saved.radius, 0.0)

        // The list reloads only once the details result reaches the menu.
        returnResult(menu, details)
        awaitUntil { "Yard" in texts(menu) }
    }

    @Test
    fun aGeofenceIsViewedOnTheMapWithoutSave() {
        val menu = geofences()
        row(menu, R.id.geofencesList, "Depot").findViewById<View>(R.id.viewButton).performClick()
        val details = details(menu)
        assertEquals("Depot", details.findViewById<EditText>(R.id.geofenceName).text.toString())
        // The geofence's area is drawn round its centre
        val depot = geofencesHeld().first { it.name == "Depot" }
        // The one MapView in the map fragment must hold exactly one Polygon overlay.
        val area = views<org.osmdroid.views.MapView>(details.map.requireView()).single().overlays.filterIsInstance<Polygon>().single()
        // The polygon's first point must lie one radius from the centre, within 1%; for a 500 m
        // radius that is within 5 m.
        assertEquals(depot.radius, GeoPoint(depot.lat, depot.lng).distanceToAsDouble(area.actualPoints.first()), depot.radius / 100)
        // No right-button image means there is no save action.
        assertNull(details.findViewById<ImageView>(R.id.rightButton).drawable)
    }

    /**
     * Fills step 1, picks the geofence once its list has loaded, taps the activation label, moves
     * to step 2, runs onDays and taps create. It returns without waiting, so each caller checks
     * either for finishing or for an error.
     */
    private fun createAlert(name: String, geofence: String?, activation: String?, onDays: (CreateAlertStep2Fragment) -> Unit = {}): CreateAlertActivity {
        val menu = alertsTab()
        menu.findViewById<View>(R.id.addButton).performClick()
        val create = next(menu) as CreateAlertActivity
        awaitUntil { create.step1Fragment.view != null }
        val step1 = create.step1Fragment.requireView()
        step1.findViewById<ReportingInputItem>(R.id.name).setValue(name)
        step1.findViewById<EditText>(R.id.description).setText("Test alert")
        step1.findViewById<EditText>(R.id.email).setText("yard@mail.example")
        step1.findViewById<EditText>(R.id.phone).setText("07700 900123")
        if (geofence != null) {
            // Dropdown items arrive from the server asynchronously; opening the dialog earlier
            // would show an empty list.
            awaitUntil { step1.findViewById<ReportingDropdownItem>(R.id.geofence).items.isNotEmpty() }
            step1.findViewById<View>(R.id.dropdown).performClick()
            chooseInDialog(geofence)
        }
        if (activation != null) tap(create, activation)
        // Setting the pager directly jumps to step 2 without step 1's own navigation.
        create.findViewById<ViewPager>(R.id.pager).currentItem = 1
        onDays(create.step2Fragment)
        create.step2Fragment.requireView().findViewById<Button>(R.id.createAlert).performClick()
        return create
    }

    @Test
    fun anAlertIsCreatedForAGeofence() {
        val create = createAlert("Yard watch", "Depot", null) { days ->
            // Monday starts at 07:30, and its row is bound again before the alert is created
            val list = days.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            list.getChildAt(0).findViewById<View>(R.id.startDate).performClick()
            idle()
            val picker = days.childFragmentManager.fragments.filterIsInstance<TimePickerDialog>().single()
            // Fires the picker's callback as if the user had chosen 07:30:00.
            picker.onTimeSetListener.onTimeSet(picker, 7, 30, 0)
            list.adapter!!.notifyItemChanged(0)
            idle()
        }
        awaitUntil { create.isFinishing }
        val saved = alert("Yard watch")
        // Only the "07:30:" prefix is checked, since seconds follow.
        assertTrue(saved.mondayStart!!.startsWith("07:30:"))
        // The server gives Depot id 1, and a level not chosen here comes back as "High".
        assertEquals(1, saved.geofenceId)
        assertEquals("High", saved.level)
        assertEquals("yard@mail.example", saved.email)
        // The phone typed as "07700 900123" is expected back in txt as "0091 77009 00123".
        assertEquals("0091 77009 00123", saved.txt)
    }

    @Test
    fun anAlertIsAssignedToOneVehicle() {
        val menu = alertsTab()
        row(menu, R.id.alertsList, "City entry").findViewById<View>(R.id.assignVehicles).performClick()
        val assign = next(menu) as AssignVehiclesActivity
        assertTrue("City entry" in texts(assign))
        // Choosing the one-vehicle segment makes the vehicle dropdown usable.
        tap(assign, assign.getString(R.string.geofences_assign_vehicle))
        assign.findViewById<View>(R.id.dropdown).performClick()
        chooseInDialog("Truck 1 - AB12 CDE")
        tap(assign, assign.getString(R.string.geofences_save))
        awaitUntil { assign.isFinishing }
        // Truck 1 is vehicle 201.
        assertEquals(201, alert("City entry").vehicleId)
    }

    @Test
    fun reportingOpensFromTheMenuWithItsTitle() {
        val menu = menu()
        tap(menu, menu.getString(R.string.reporting_title))
        idle()
        // The reporting fragment must be visible, and the title string must show in two or more
        // visible TextViews.
        assertTrue(menu.supportFragmentManager.fragments.any { it is ReportingFragment && it.isVisible })
        assertTrue(texts(menu).count { it == menu.getString(R.string.reporting_title) } >= 2)
    }

    private fun subscriptions(): SubscriptionsActivity {
        val menu = menu()
        // Account is opened by calling open with a FragmentMenuItem instead of a tap.
        menu.open(FragmentMenuItem(AccountFragment::class.java, "Account", R.drawable.side_menu_settings))
        idle()
        menu.findViewById<View>(R.id.subscriptions).performClick()
        val subscriptions = next(menu) as SubscriptionsActivity
        awaitUntil { "AB12 CDE" in texts(subscriptions) }
        return subscriptions
    }

    private fun plans(): SubscriptionPlansActivity {
        val subscriptions = subscriptions()
        // The AB12 CDE row belongs to vehicle 201, which the purchase test checks later.
        row(subscriptions, R.id.recyclerView, "AB12 CDE").findViewById<View>(R.id.buy).performClick()
        val plans = next(subscriptions) as SubscriptionPlansActivity
        awaitUntil { "Monthly tracking" in texts(plans) }
        return plans
    }

    /** Picks [plan] and goes through the card choice the billing stand-in answers. */
    private fun chooseCard(plans: SubscriptionPlansActivity, plan: String) {
        // The plan opens CardsManagerActivity, which opens PaymentMethodsActivity. Results go back
        // innermost first, so the cards screen sees the chosen method before the plans screen sees
        // its result.
        tap(plans, plan)
        val cards = next(plans) as CardsManagerActivity
        val billing = next(cards) as PaymentMethodsActivity
        returnResult(cards, billing)
        returnResult(plans, cards)
    }

    @Test
    fun thePlansScreenIsBuiltAgainWhileTheCardScreenIsOpen() {
        val plans = plans()
        tap(plans, "Monthly tracking")
        // As on a rotation
        plans.recreate()
        awaitUntil { plans.isDestroyed }
    }

    @Test
    fun subscriptionsShowEachVehicleAndOfferBuyWhereNone() {
        val subscriptions = subscriptions()
        val row = row(subscriptions, R.id.recyclerView, "CD34 EFG")
        // CD34 EFG has no subscription, so buy shows and the start date reads "--".
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.buy).visibility)
        assertTrue(texts(row).contains(subscriptions.getString(R.string.subscriptions_started) + " --"))
    }

    @Test
    fun aPaidCardBuysAPlanWithACoupon() {
        // The card the payment screen will return; tearDown clears it.
        PaymentMethodsActivity.chosenPaymentMethod = PaymentMethod("pm_test_card")
        val plans = plans()
        assertFalse("Staff tracking" in texts(plans))
        chooseCard(plans, "Monthly tracking")
        awaitUntil { plans.getString(R.string.subscriptions_purchase) in texts(plans) }

        tap(plans, plans.getString(R.string.subscriptions_add_coupon))
        idle()
        val coupons = plans.supportFragmentManager.fragments.filterIsInstance<SubscriptionCouponsFragment>().first()
        awaitUntil { "Three months half price" in texts(coupons.requireView()) }
        row(coupons.requireView(), R.id.recyclerView, "Three months half price").performClick()
        awaitUntil { "Three months half price" in texts(plans) }
        tap(plans, plans.getString(R.string.subscriptions_purchase))
        awaitUntil { plans.getString(R.string.subscriptions_success) in texts(plans) }
        // Vehicle 201's unit now holds one subscription.
        assertEquals(1, vehicle(201).vehicleUnit!!.subscription!!.length)
        val redeemed = await<List<Coupon>> { done -> VehicleRepository.getCoupons(vehicle(201), done, {}) }
        // The coupon was used, so no coupon is left for the vehicle.
        assertTrue(redeemed.isEmpty())
    }

    // Rules and error paths

    @Test
    fun anUnpaidCardChoiceMakesNoPurchase() {
        val plans = plans()
        // With no card chosen, no purchase button appears and no subscription is made.
        chooseCard(plans, "Monthly tracking")
        assertFalse(plans.getString(R.string.subscriptions_purchase) in texts(plans))
        assertNull(vehicle(201).vehicleUnit!!.subscription)
    }

    @Test
    fun anAlertWithoutANameOrAGeofenceIsRefused() {
        // An empty name with a geofence, then a name with no geofence; each must show an error and
        // keep the screen open.
        for ((name, geofence) in listOf("" to "Depot", "No fence" to null)) {
            val create = createAlert(name, geofence, null)
            idle()
            assertTrue("Error" in texts(create) && create.getString(R.string.menu_geofences) in texts(create))
            assertFalse(create.isFinishing)
        }
        // The server still holds only its two alerts, in that order.
        assertEquals(listOf("Depot exit", "City entry"), alerts().map { it.name })
    }

    @Test
    fun theActivationMakesAnEntryOrAnExitAlert() {
        // The activation labels "Entry" and "Exit" choose the alert type.
        val entry = createAlert("In", "Central London", "Entry")
        awaitUntil { entry.isFinishing }
        val exit = createAlert("Out", "Central London", "Exit")
        awaitUntil { exit.isFinishing }
        assertEquals(Alert.AlertType.GFENTRY.string, alert("In").type)
        assertEquals(Alert.AlertType.GFEXIT.string, alert("Out").type)
    }

    private fun assign(alert: String): AssignVehiclesActivity {
        val menu = alertsTab()
        row(menu, R.id.alertsList, alert).findViewById<View>(R.id.assignVehicles).performClick()
        val assign = next(menu) as AssignVehiclesActivity
        // The segment gets a selection only after the alert's current assignment has loaded.
        awaitUntil { assign.findViewById<ReportingSegmentedItem>(R.id.checkbox).getSelectedIndex() != null }
        return assign
    }

    private fun AssignVehiclesActivity.segment() = findViewById<ReportingSegmentedItem>(R.id.checkbox).getSelected()
    private fun AssignVehiclesActivity.dropdownValue() = findViewById<View>(R.id.dropdownButton).findViewById<TextView>(R.id.value).text.toString()

    @Test
    fun theAssignmentSegmentsShowTheAlertsPickAndRefuseAMissingOne() {
        val oneVehicle = assign("Depot exit")
        // Depot exit is tied to one vehicle, and the dropdown shows it.
        awaitUntil { oneVehicle.dropdownValue() == "Truck 1 - AB12 CDE" }
        assertEquals(oneVehicle.getString(R.string.geofences_assign_vehicle), oneVehicle.segment())

        val all = assign("City entry")
        assertEquals(all.getString(R.string.geofences_assign_all_vehicles), all.segment())
        // With all vehicles chosen, the dropdown is hidden.
        assertEquals(View.GONE, all.findViewById<View>(R.id.dropdownButton).visibility)
        tap(all, all.getString(R.string.geofences_assign_group))
        tap(all, all.getString(R.string.geofences_save))
        idle()
        // The group segment with no group picked refuses to save.
        assertTrue("Error" in texts(all) && !all.isFinishing)

        all.findViewById<View>(R.id.dropdown).performClick()
        chooseInDialog("Pool cars")
        tap(all, all.getString(R.string.geofences_save))
        awaitUntil { all.isFinishing }
        // The "Pool cars" group is id 2.
        assertEquals(2, alert("City entry").groupId)
    }
}
