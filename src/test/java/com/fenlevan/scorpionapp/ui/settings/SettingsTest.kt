/*
 * Tests alerts, pushed alerts, the account and app settings, vehicle groups and table selection,
 * each time from the UI through to what the server then holds. Each test resets FleetServer, logs
 * in, and moves through the menu's tabs and the activities they start. It then checks the result
 * in two ways: through the views' texts, and through server(), which fetches JSON over HTTPS using
 * the current token. Some helpers reach private members by reflection, such as ItemTouchHelper's
 * mCallback and NotificationsButton's unread. Others draw views into bitmaps or send raw touch
 * events, to do what a user's swipe or glance would. After taps, the main Looper is idled or the
 * test waits with awaitUntil, so that posted work and replies are done before anything is
 * asserted.
 */
package com.fenlevan.scorpionapp.ui.settings

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.MotionEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.await
import com.fenlevan.scorpionapp.data.common.local.datasources.AlertEventsLocalDataSource
import com.fenlevan.scorpionapp.data.models.AlertEvent
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.awaitUntil
import com.fenlevan.scorpionapp.launch
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.next
import com.fenlevan.scorpionapp.start
import com.fenlevan.scorpionapp.tapToolbarRight
import com.fenlevan.scorpionapp.tap
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.views
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.NotificationHandlerService
import com.fenlevan.scorpionapp.ui.account.account.AccountFragment
import com.fenlevan.scorpionapp.ui.domain.AlertEventRepository
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.notifications.NotificationsViewHolder
import com.fenlevan.scorpionapp.ui.notifications.notifications.NotificationsFragment
import com.fenlevan.scorpionapp.ui.settings.accountsettings.AccountSettingsActivity
import com.fenlevan.scorpionapp.ui.settings.appsettings.AppSettingsActivity
import com.fenlevan.scorpionapp.ui.settings.groups.GroupsActivity
import com.fenlevan.scorpionapp.ui.settings.groups.newgroup.NewGroupActivity
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsButtonRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsEditTextRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsSwitchRow
import com.fenlevan.scorpionapp.ui.util.views.FormDialogField
import com.fenlevan.scorpionapp.ui.util.views.NotificationsButton
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableEditText
import com.fenlevan.scorpionapp.ui.util.views.tableselection.TableSelectionActivity
import com.fenlevan.scorpionapp.ui.util.views.tableselection.TableSelectionItem
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Base64

/** Alerts, pushed alerts, the account, the settings and the vehicle groups. */
@RunWith(FleetTestRunner::class)
class SettingsTest {
    /**
     * Getters, so each read sees the current Injector settings and application rather than copies.
     */
    private val settings get() = Injector.instance.settings
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = FleetServer.reset()

    /** What the stand-in holds, read as the logged-in account. */
    private fun server(path: String, host: String = "api2.fleet.telematics.example"): JSONObject {
        val connection = URL("https://$host/$path").openConnection() as HttpURLConnection
        val token = Base64.getEncoder().encodeToString("${settings.getToken()}:".toByteArray())
        connection.setRequestProperty("Authorization", "Basic $token")
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /**
     * Scans the "alert_events" array for a matching "alert_event_id". If none matches, first
     * throws NoSuchElementException.
     */
    private fun alertEvent(id: Int): JSONObject {
        val events = server("v1/alert-events").getJSONArray("alert_events")
        return (0 until events.length()).map { events.getJSONObject(it) }.first { it.getInt("alert_event_id") == id }
    }

    /**
     * Keeps the server's order, so tests that compare the whole list also check the order of the
     * groups.
     */
    private fun groupNames(): List<String> {
        val groups = server("v1/vehicle-groups").getJSONArray("vehicle_groups")
        return (0 until groups.length()).map { groups.getJSONObject(it).getString("group_name") }
    }

    /**
     * Logs in with logIn's defaults and expects launch to open the menu directly, throwing
     * ClassCastException otherwise.
     */
    private fun fleetMenu(): MenuActivity {
        logIn()
        return launch() as MenuActivity
    }

    /** Taps the menu's tab titled [title] and gives its fragment. */
    private inline fun <reified T> MenuActivity.tab(title: Int): T {
        tap(this, getString(title))
        shadowOf(Looper.getMainLooper()).idle()
        return items.filterIsInstance<FragmentMenuItem>().map { it.fragment }.filterIsInstance<T>().first()
    }

    /** Fills the open form dialog's fields in turn and taps its button titled [button]. */
    private fun fillForm(activity: Activity, button: Int, vararg values: String) {
        val fields = views<FormDialogField>(activity.window.decorView)
        values.forEachIndexed { i, value -> fields[i].setText(value) }
        tap(activity, activity.getString(button))
    }

    /**
     * Records the "unread" extra of each "broadcast_notifications" intent, or null when it has
     * none, in the order they arrive. The list is returned while it is still being filled, so
     * tests can wait on its last entry.
     */
    private fun unreadBroadcasts(): MutableList<String?> {
        val unread = mutableListOf<String?>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { unread.add(intent.getStringExtra("unread")) }
        }, IntentFilter("broadcast_notifications"))
        return unread
    }

    /** Swipes the group row at [position] to the left and taps its underlay button [index] (0 is the rightmost). */
    private fun swipeGroup(groups: GroupsActivity, position: Int, index: Int) {
        val recycler = views<RecyclerView>(groups.findViewById(R.id.listView)).first()
        val holder = recycler.findViewHolderForAdapterPosition(position)!!
        val row = holder.itemView
        val helper = groups.swipeHelper
        helper.onChildDraw(Canvas(Bitmap.createBitmap(row.width, row.height, Bitmap.Config.ARGB_8888)), recycler, holder,
            -row.width.toFloat(), 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        helper.onSwiped(holder, ItemTouchHelper.LEFT)
        // The x is measured from the row's right edge in steps of 58 scaled by density. With
        // density 1 and right at 400, index 0 taps x=371 and index 1 taps x=313.
        val tapX = row.right - (index + 0.5f) * 58 * groups.resources.displayMetrics.density
        val y = (row.top + row.bottom) / 2f
        val touch = shadowOf(recycler).onTouchListener
        val time = SystemClock.uptimeMillis()
        touch.onTouch(recycler, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, tapX, y, 0))
        touch.onTouch(recycler, MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, tapX, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** The alerts tab's list, its three alerts loaded, and its swipe callback. */
    private fun alertsList(menu: MenuActivity): Pair<RecyclerView, ItemTouchHelper.Callback> {
        val alerts = menu.tab<NotificationsFragment>(R.string.menu_notifications)
        val recycler = alerts.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        awaitUntil { recycler.adapter?.itemCount == 3 }
        val touchHelper = (0 until recycler.itemDecorationCount).map { recycler.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(touchHelper) as ItemTouchHelper.Callback
        return recycler to callback
    }

    // ---- 1. Alerts list

    @Test
    fun theAlertsTabListsTheAlertsAndASwipeMarksOneRead() {
        val menu = fleetMenu()
        val unread = unreadBroadcasts()
        val (recycler, callback) = alertsList(menu)
        assertTrue("City entry" in texts(menu))

        val holder = recycler.findViewHolderForAdapterPosition(0) as NotificationsViewHolder
        val id = holder.item!!.id
        callback.onSwiped(holder, ItemTouchHelper.LEFT)
        awaitUntil { unread.lastOrNull() == "1" }
        assertTrue(alertEvent(id!!).getBoolean("mark_read"))
    }

    @Test
    fun theUnreadCountFallsToZeroWhenTheLastAlertIsRead() {
        val menu = fleetMenu()
        val unread = unreadBroadcasts()
        val (recycler, callback) = alertsList(menu)
        // Swipes rows 0 and 1 to the right. Each pass expects the broadcast count 1 - position,
        // first "1" and then "0", so a right swipe marks an alert read just as a left one does.
        for (position in 0..1) {
            callback.onSwiped(recycler.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.RIGHT)
            awaitUntil { unread.last() == (1 - position).toString() }
        }
        assertEquals("0", unread.last())
    }

    /** The unread count that the map's notifications button draws in its badge, or null while it draws none. */
    private fun badge(menu: MenuActivity): String? {
        val button = menu.findViewById<ImageView>(R.id.rightButton)?.drawable as? NotificationsButton ?: return null
        val bitmap = Bitmap.createBitmap(button.bounds.width(), button.bounds.height(), Bitmap.Config.ARGB_8888)
        button.draw(Canvas(bitmap))
        val radius = bitmap.width / 4
        // The pixel sits a quarter of the width in from the right edge. For a 100×100 bitmap,
        // radius is 25, and the pixel read is at x=75, y=35-25+1=11.
        if (bitmap.getPixel(bitmap.width - radius, (bitmap.height * 0.35).toInt() - radius + 1) != app.getColor(R.color.theme_notifications_badge)) return null
        return NotificationsButton::class.java.getDeclaredField("unread").apply { isAccessible = true }.get(button) as String?
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMapsBadgeFollowsTheUnreadCountAndOpensTheAlerts() {
        val menu = fleetMenu()
        awaitUntil { badge(menu) == "2" }
        // Each pass marks the first unread local alert read through the repository, with no UI
        // involved. The badge is then expected to read "1", and after the second pass to be gone.
        for (left in listOf("1", null)) {
            await<List<AlertEvent>> { done -> AlertEventRepository.markAsRead(AlertEventsLocalDataSource.list.first { !it.markRead }, done, null) }
            awaitUntil { badge(menu) == left }
        }
        // Tapping the toolbar's right button is expected to open the alerts tab, so that tab's
        // fragment must be visible after idling.
        tapToolbarRight(menu)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(menu.items.filterIsInstance<FragmentMenuItem>().first { it.fragment is NotificationsFragment }.fragment.isVisible)
    }

    // ---- 2. Pushed alert

    @Test
    fun aPushedAlertIsShownAndAnsweredFromTheAppAndFromTheNotification() {
        fleetMenu()
        // The service is built by Robolectric and sent a message whose data holds only alertId and
        // vehicleId.
        val service = Robolectric.setupService(NotificationHandlerService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf("alertId" to "7002", "vehicleId" to "203")))

        // Exactly one notification must be posted, with its confirm and deny actions in that
        // order.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(listOf(app.getString(R.string.push_notification_alert_confirm), app.getString(R.string.push_notification_alert_deny)),
            notification.actions.map { it.title.toString() })

        awaitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        awaitUntil { alertEvent(7002).optString("acknowledged") == "denied" }

        notification.actions[0].actionIntent.send()
        awaitUntil { alertEvent(7002).optString("acknowledged") == "confirmed" }
    }

    @Test
    fun aNewPushTokenIsStoredAndSentWithALogin() {
        logIn()
        // The new token is in settings as soon as onNewToken returns. The server's "__fcm_tokens"
        // record, keyed by the email, is polled until it holds the token.
        Robolectric.setupService(NotificationHandlerService::class.java).onNewToken("token-42")
        assertEquals("token-42", settings.fcmToken)
        awaitUntil {
            val tokens = JSONObject(URL("https://api2.fleet.telematics.example/__fcm_tokens").readText()).getJSONObject("fcm_tokens")
            tokens.optString("fleet.manager@mail.example") == "token-42"
        }
    }

    // ---- 3. Account (driver menu)

    @Test
    fun aDriverChangesUnitsFromTheAccountScreen() {
        // Logs in as a driver through AuthRepository rather than through the screens. check throws
        // IllegalStateException unless the status is success.
        settings.setAPIUrl("driver.fleet.telematics.example")
        settings.isDriverMode = true
        check(await<AuthRepository.LoginStatus> { done -> AuthRepository.driverLogin("driver@mail.example", "Driver-Pass1") { s, _ -> done(s) } } == AuthRepository.LoginStatus.success)
        val menu = launch() as MenuActivity
        val account = menu.tab<AccountFragment>(R.string.menu_settings)
        val units = account.requireView().findViewById<android.widget.CompoundButton>(R.id.units)
        // Units start checked, and one click is expected to switch the driver to KMS.
        assertTrue(units.isChecked)
        units.performClick()
        awaitUntil { settings.driver!!.distanceUnits == User.DistanceUnits.KMS }
        // The local driver is dropped and fetched again by a fresh login, so KMS can only come
        // back from what the server saved.
        settings.driver = null

        check(await<AuthRepository.LoginStatus> { done -> AuthRepository.driverLogin("driver@mail.example", "Driver-Pass1") { s, _ -> done(s) } } == AuthRepository.LoginStatus.success)
        assertEquals(User.DistanceUnits.KMS, settings.driver!!.distanceUnits)
    }

    // ---- 4. Settings

    private fun settingsRow(menu: MenuActivity, title: Int): Activity {
        menu.tab<SettingsFragment>(R.string.menu_settings)
        tap(menu, menu.getString(title))
        return next(menu)
    }

    @Test
    fun theNameIsChangedFromAccountSettings() {
        val account = settingsRow(fleetMenu(), R.string.account_title) as AccountSettingsActivity
        // Tapping the row that shows the current name opens the form, and the two values go to the
        // first-name and last-name fields in that order.
        tap(account, "Fiona Fleet")
        fillForm(account, R.string.vehicle_details_update, "Fern", "Field")
        awaitUntil { server("v1/users/1").getJSONObject("user").getString("first_name") == "Fern" }
        assertTrue("Fern Field" in texts(account))
    }

    @Test
    fun aFailedUpdateShowsAnErrorAndKeepsTheServerValue() {
        val account = settingsRow(fleetMenu(), R.string.account_title) as AccountSettingsActivity
        tap(account, "fleet.manager@mail.example")
        // An invalid email brings a generic error toast, and the server keeps the old address.
        fillForm(account, R.string.vehicle_details_update, "not-an-email")
        awaitUntil { com.melratec.utils.views.DropdownToast.genericError in texts(account) }
        assertEquals("fleet.manager@mail.example", server("v1/users/1").getJSONObject("user").getString("email"))

        // A wrong current password shows the dialog's own message, and the old password still logs in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        account.findViewById<SettingsButtonRow>(R.id.password).button.performClick()
        // The values fill the current-password field, then the new one, then its repeat.
        fillForm(account, R.string.set_password_save_hint, "Wrong-Pass1", "New-Pass1", "New-Pass1")
        awaitUntil { account.getString(R.string.set_password_wrong_password_error) in texts(account) }
        logIn()
    }

    @Test
    fun unitsAreChangedFromAppSettings() {
        val appSettings = settingsRow(fleetMenu(), R.string.account_app_settings) as AppSettingsActivity
        // Units start off, and turning the switch on must make the server store "kilometers".
        val units = appSettings.findViewById<SettingsSwitchRow>(R.id.units).switch
        assertFalse(units.isChecked)
        units.isChecked = true
        awaitUntil { server("v1/users/1").getJSONObject("user").getString("distance_units") == "kilometers" }
    }

    @Test
    fun appSettingsRowsShowTheirTitlesOnOneLine() {
        val appSettings = settingsRow(fleetMenu(), R.string.account_app_settings) as AppSettingsActivity
        val title = appSettings.findViewById<SettingsSwitchRow>(R.id.units).findViewById<TextView>(R.id.title)
        // The title must be laid out, shown and non-zero in width before its line count means
        // anything.
        assertTrue(title.isShown && title.width > 0)
        assertEquals(1, title.lineCount)
    }

    @Test
    fun lockOnExitNeedsAPin() {
        val appSettings = settingsRow(fleetMenu(), R.string.account_app_settings) as AppSettingsActivity
        val lock = appSettings.findViewById<SettingsSwitchRow>(R.id.lockOnExit).switch
        // Turning lock-on-exit on without a PIN does not set it. A set-PIN form opens instead, and
        // only after it is saved with matching entries do the setting and the switch turn on.
        lock.isChecked = true
        assertFalse(settings.lockOnExit)
        assertTrue(appSettings.getString(R.string.set_pin_title) in texts(appSettings))

        fillForm(appSettings, R.string.set_pin_save_hint, "2468", "2468")
        assertEquals("2468", settings.pin)
        assertTrue(settings.lockOnExit)
        assertTrue(lock.isChecked)
    }

    @Test
    fun logoutAsksFirst() {
        val menu = fleetMenu()
        menu.tab<SettingsFragment>(R.string.menu_settings)
        // From the settings tab, logout first shows a confirmation dialog. Only the positive
        // button, once the looper is idle, clears the token.
        tap(menu, menu.getString(R.string.menu_logout))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(menu.getString(R.string.logout_confirmation) in texts(dialog.window!!.decorView))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, settings.getToken())
    }

    /**
     * As a member, this takes precedence over the imported texts for View arguments. Calls with an
     * activity do not fit its parameter and go to the imported one.
     */
    private fun texts(view: android.view.View): List<String> = views<android.widget.TextView>(view).map { it.text.toString() }

    // ---- 5. Vehicle groups

    private fun groups(): GroupsActivity {
        val menu = fleetMenu()
        awaitUntil { settings.showGroups }
        val groups = settingsRow(menu, R.string.groups_title) as GroupsActivity
        awaitUntil { "Trucks" in texts(groups) }
        return groups
    }

    /** Back from [child], which has finished, to [parent]: it takes the result and is the screen on top again. */
    private fun back(child: Activity, parent: Activity) {
        val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(child)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        instrumentation.callActivityOnResume(parent)
    }

    /**
     * There must be exactly one SearchableEditText. The looper is idled so the filter is applied
     * before the list is read.
     */
    private fun search(activity: Activity, query: String) {
        views<SearchableEditText>(activity.window.decorView).single().setText(query)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aGroupIsCreatedFromTheGroupsScreen() {
        val groups = groups()
        // Waits for the vehicle list to load, then names the group, ticks two vehicles by their
        // plates and saves. After the screen finishes, its result is passed back to the groups
        // screen.
        groups.findViewById<android.view.View>(R.id.addButton).performClick()
        val newGroup = next(groups) as NewGroupActivity
        newGroup.findViewById<SettingsEditTextRow>(R.id.name).text = "Vans"
        awaitUntil { "EF56 GHI" in texts(newGroup) }
        tap(newGroup, "AB12 CDE")
        tap(newGroup, "EF56 GHI")
        newGroup.findViewById<Button>(R.id.save).performClick()
        awaitUntil { newGroup.isFinishing }
        back(newGroup, groups)
        awaitUntil { "Vans" in texts(groups) }
        // The new group is taken from the end of the server's list, where it is expected after the
        // earlier groups.
        val vans = server("v1/vehicle-groups").getJSONArray("vehicle_groups").let { it.getJSONObject(it.length() - 1) }
        assertEquals("Vans", vans.getString("group_name"))
        assertEquals(2, vans.getInt("vehicle_count"))
    }

    @Test
    fun aGroupsVehiclesOpenFromItsRow() {
        val groups = groups()
        // The Trucks group lists CD34 EFG but not EF56 GHI, and tapping that vehicle queues an
        // activity that carries vehicleId 202.
        tap(groups, "Trucks")
        val vehicles = next(groups)
        awaitUntil { "CD34 EFG" in texts(vehicles) }
        assertFalse("EF56 GHI" in texts(vehicles))
        tap(vehicles, "CD34 EFG")
        // The vehicle's screen, not started here so that its requests end with this test
        assertEquals(202, shadowOf(vehicles).nextStartedActivity.getIntExtra("vehicleId", 0))
    }

    @Test
    fun aGroupIsChosenForTheMapsFilter() {
        val menu = fleetMenu()
        awaitUntil { settings.showGroups }
        // From the map's filters, the group container opens GroupsActivity as a picker. Tapping a
        // group closes it at once, and the chosen name appears in the menu.
        menu.findViewById<android.view.View>(R.id.filters).performClick()
        menu.findViewById<android.view.View>(R.id.groupContainer).performClick()
        val groups = next(menu) as GroupsActivity
        awaitUntil { "Pool cars" in texts(groups) }
        tap(groups, "Pool cars")
        assertTrue(groups.isFinishing)
        awaitUntil { "Pool cars" in texts(menu) }
    }

    @Test
    fun aSearchedGroupIsEditedAndDeletedByItsOwnRow() {
        val groups = groups()
        // With the filter applied, position 0 is the Pool row, so the swipes below act on that
        // group and not on Trucks.
        search(groups, "Pool")
        assertFalse("Trucks" in texts(groups))

        // Underlay button 0 opens the edit screen for the swiped group. The rename keeps the
        // group's place after Trucks on the server.
        swipeGroup(groups, 0, 0)
        awaitUntil { shadowOf(groups).peekNextStartedActivity() != null }
        val edit = next(groups) as NewGroupActivity
        assertEquals("Pool cars", edit.findViewById<SettingsEditTextRow>(R.id.name).text)
        edit.findViewById<SettingsEditTextRow>(R.id.name).text = "Pool vans"
        edit.findViewById<Button>(R.id.save).performClick()
        awaitUntil { edit.isFinishing }
        assertEquals(listOf("Trucks", "Pool vans"), groupNames())
        back(edit, groups)
        awaitUntil { "Pool vans" in texts(groups) }

        // Searching again makes position 0 the Pool row for the second swipe, whose button 1 asks
        // for confirmation before the group is deleted.
        search(groups, "Pool")
        swipeGroup(groups, 0, 1)
        tap(groups, groups.getString(R.string.common_ok))
        awaitUntil { groupNames() == listOf("Trucks") }
        awaitUntil { "Pool vans" !in texts(groups) }
    }

    // ---- 6. Table selection

    @Test
    fun aTableSelectionGivesBackTheChosenId() {
        // The items go in as an ArrayList extra. Tapping "Second" must finish the screen with
        // RESULT_OK and hand back the whole item, whose id is "b".
        val items = arrayListOf(TableSelectionItem("First", "a"), TableSelectionItem("Second", "b"))
        val intent = Intent(app, TableSelectionActivity::class.java).putExtra(TableSelectionActivity.ITEMS_KEY, items)
        val selection = start(TableSelectionActivity::class.java, intent)
        tap(selection, "Second")
        assertTrue(selection.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(selection).resultCode)
        assertEquals("b", (shadowOf(selection).resultIntent.getSerializableExtra(TableSelectionActivity.RESULT_KEY) as TableSelectionItem).id)
    }
}
