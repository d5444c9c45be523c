/*
 * Builds the main menu screen from the fleet menu config and hands the configured items to a grid,
 * list or tab-bar view chosen by that config. Selections are routed by item type: fragment items
 * are shown inside the menu view, activity items start a new screen, and logout restarts the app.
 * A receiver registered for "broadcast_vehicles" is also invoked once directly at startup.
 * checkActiveModesInVehicles turns vehicle mode state into a notification banner that appears only
 * in the tab-bar layout. The toolbar follows whichever fragment is active, and the back button's
 * behaviour depends on the layout.
 */
package com.fenlevan.scorpionapp.ui.menu

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.MenuConfig
import com.fenlevan.scorpionapp.ui.MenuConfigData
import com.fenlevan.scorpionapp.ui.MenuConfigType
import com.fenlevan.scorpionapp.ui.MenuLayoutType
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.Modes
import com.fenlevan.scorpionapp.ui.domain.modelextensions.activeModes
import com.fenlevan.scorpionapp.ui.menu.grid.ActivityMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.BaseMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.GridMenuView
import com.fenlevan.scorpionapp.ui.menu.grid.LogoutMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.MenuInterface
import com.fenlevan.scorpionapp.ui.menu.tabbar.TabBarMenuView
import com.fenlevan.scorpionapp.ui.menu.table.TableMenuView
import com.fenlevan.scorpionapp.ui.settings.softkey.SoftKeyActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.vehicles.VehiclesActivity
import com.fenlevan.scorpionapp.ui.vehicles.vehicle.VehicleActivity
import com.melratec.utils.getText
import com.melratec.utils.registerReceiver
import com.melratec.utils.views.DropdownToast
import org.jetbrains.anko.startActivity

class MenuActivity : BaseActivity() {

    /**
     * Created along with the activity; it is registered in onCreate and unregistered in onDestroy,
     * so it is active only between those two calls.
     */
    var receiver: BroadcastReceiver = MenuActivityReceiver(this)

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Stores this instance as the app-wide menu reference, so any later MenuActivity replaces
        // it.
        App.instance.menu = this

        // Inflated with no parent, which is why the InflateParams lint warning is suppressed; the
        // chosen menu view is added to this layout before it becomes the content view.
        val relativeLayout = layoutInflater.inflate(R.layout.menu, null) as RelativeLayout
        val context = this

        // config
        menuConfig = MenuConfig.getConfig(context, MenuConfigType.fleet)

        // menuConfig was assigned just above, so the non-null assertions hold; the when covers all
        // three layout types, and each branch attaches its view to the root layout.
        menuView = when (menuConfig!!.layout) {
            MenuLayoutType.grid -> {
                val view = GridMenuView(context)
                relativeLayout.addView(view)
                view
            }
            MenuLayoutType.list -> {
                val view = TableMenuView(context)
                relativeLayout.addView(view)
                view
            }
            MenuLayoutType.tabbar -> {
                val view = TabBarMenuView(context)
                relativeLayout.addView(view)
                view
            }
        }
        super.setContentView(relativeLayout)

        // data
        items = menuConfig!!.items

        // Each fragment item gets a back-reference to this activity before the items reach the
        // view.
        items.forEach {
            if (it is FragmentMenuItem) {
                it.fragment?.menu = this
            }
        }

        menuView!!.setItems(items)

        // Any item type not listed here is ignored on selection.
        menuView!!.setOnMenuItemSelected { menuItem ->
            when (menuItem) {
                is FragmentMenuItem -> open(menuItem)
                is ActivityMenuItem -> open(menuItem)
                is LogoutMenuItem   -> logout()
            }
        }

        // Only the list and tab-bar layouts open the first item at once. The sticky fragment is
        // null when the first item is not a fragment item.
        if (menuView is TableMenuView || menuView is TabBarMenuView) {
            menuView!!.stickyFragment = items.firstOrNull()?.let { (it as? FragmentMenuItem)?.fragment }
            openHome()
        }

        registerReceiver(this, receiver, listOf("broadcast_vehicles"))
        // Initial refresh without waiting for a broadcast
        receiver.onReceive(context, Intent())

        // A menu started with this extra opens the soft-key screen at once.
        if (intent.getBooleanExtra("show_soft_key", false)) {
            startActivity<SoftKeyActivity>()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val extras = intent.extras
            // Handles the same extra as onCreate when an intent reaches an already running
            // instance; with no extras nothing happens.
            if (extras != null && extras.getBoolean("show_soft_key")) {
                startActivity<SoftKeyActivity>()
            }
        }
    }

    /**
     * Set when the Bluetooth alert is shown in onResume and cleared again in onPause.
     */
    var displayedBTOffDialog: Boolean = false

    override fun onResume() {
        super.onResume()

        // The check runs on every resume, so the alert returns each time the screen comes back
        // while Bluetooth is off and the soft key is enabled.
        if (settings.softKey != null && settings.softKeyEnabled) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (!bluetoothAdapter.isEnabled) {
                App.showBluetoothOffAlert()
                displayedBTOffDialog = true
            }
        }
    }

    override fun onPause() {
        super.onPause()
        displayedBTOffDialog = false
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    // MARK: - Menu config

    lateinit var items: List<BaseMenuItem>
    var menuConfig: MenuConfigData? = null
    var menuView: MenuInterface? = null

    /**
     * Delegates to the menu view; returns null if no view has been created yet.
     */
    fun getItemView(titleId: Int): View? = menuView?.getItemView(titleId)

    /**
     * Requires onCreate to have set items; first() throws if the configured list is empty.
     */
    fun openHome() {
        open(items.first())
    }

    /**
     * For fragment items, activeFragment is set before reloadToolbar because toolbar() reads it.
     * Activity items clear it, so the menu has no toolbar while another screen is in front, and
     * they close the list drawer.
     */
    fun open(item: BaseMenuItem) {
        when (item) {
            is FragmentMenuItem      -> {
                menuView!!.highlightItem(item)
                activeFragment = item.fragment
                menuView!!.showFragment(item.fragment)
                reloadToolbar()
            }
            is ActivityMenuItem      -> {
                activeFragment = null
                startActivity(Intent(this, item.activity))
                if (menuView is TableMenuView) {
                    (menuView as TableMenuView).close()
                }
            }
        }
    }

    // Interface

    fun openVehicleLocation() {
        // Falls back to vehicle id 0 when there is no driver or the driver has no vehicle.
        startActivity<VehicleActivity>("vehicleId" to (Injector.instance.settings.driver?.vehicleId ?: 0))
    }

    fun logout() {
        App.restart()
    }

    /**
     * Only the first active mode of a single matching vehicle gets its own banner. For example, if
     * one vehicle has [garage], count is 1 and the garage text is shown. If two vehicles have any
     * modes, the "several" banner appears.
     */
    fun checkActiveModesInVehicles(vehicles: List<Vehicle>) {
        val vehiclesWithActiveModes = vehicles.filter { it.activeModes.isNotEmpty() }
        val count = vehiclesWithActiveModes.size

        when (count) {
            1 -> {
                val vehicle = vehiclesWithActiveModes.first()
                val mode = vehicle.activeModes.first()
                val title = when (mode) {
                    Modes.privacy -> R.string.notification_banner_mode_active_privacy
                    Modes.zeroSpeed -> R.string.notification_banner_mode_active_zero_speed
                    Modes.transport -> R.string.notification_banner_mode_active_transport
                    Modes.garage -> R.string.notification_banner_mode_active_garage
                    Modes.noAlerts -> R.string.notification_banner_mode_active_no_alerts
                }.getText().replace("_registration", vehicle.registration ?: "")
                val buttonTitle = R.string.notification_banner_mode_disable.getText()

                // The button clears only the mode named in the banner. A successful call hides the
                // banner, and a failure shows the generic error toast.
                showBanner(title, buttonTitle) {
                    fun onSuccess(vehicle: Vehicle) {
                        hideBanner()
                    }
                    fun onFailure(error: APIError) {
                        DropdownToast.showGenericError()
                    }
                    when (mode) {
                        Modes.privacy -> {
                            // The privacy and zero-speed flags are cleared on the local vehicle
                            // before the request is sent, so the request carries the new value,
                            // and set again if it fails.
                            vehicle.privacyMode = false
                            VehicleRepository.updatePrivacyMode(vehicle, ::onSuccess) { vehicle.privacyMode = true; onFailure(it) }
                        }
                        Modes.zeroSpeed -> {
                            vehicle.zeroSpeedMode = false
                            VehicleRepository.updateZeroSpeed(vehicle, ::onSuccess) { vehicle.zeroSpeedMode = true; onFailure(it) }
                        }
                        // Transport and garage are both cleared through updateModes, which gets
                        // the mode name as a string and null for the other three arguments.
                        Modes.transport -> {
                            VehicleRepository.updateModes(vehicle, null, null, null, "transport",
                                    ::onSuccess, ::onFailure)
                        }
                        Modes.garage -> {
                            VehicleRepository.updateModes(vehicle, null, null, null, "garage",
                                    ::onSuccess, ::onFailure)
                        }
                        Modes.noAlerts -> {
                            VehicleRepository.disableNoAlerts(vehicle, ::onSuccess, ::onFailure)
                        }
                    }
                }
            }
            // No vehicle has an active mode, so any banner currently shown is removed.
            0 -> hideBanner()
            else -> {
                val title = R.string.notification_banner_mode_active_several.getText()
                val buttonTitle = R.string.notification_banner_mode_view_all.getText()

                showBanner(title, buttonTitle) {
                    // The vehicles are passed to the next screen as a list of JSON strings.
                    val vehicles = vehiclesWithActiveModes.map { it.toJSON().toString() }
                    startActivity<VehiclesActivity>("vehicles" to vehicles)
                }
            }
        }
    }

    /**
     * Does nothing unless the layout is the tab bar, because only TabBarMenuView exposes a banner.
     */
    fun showBanner(title: String, buttonTitle: String, onClickListener: () -> Unit) {
        (menuView as? TabBarMenuView)?.notificationBanner?.show(title, buttonTitle, onClickListener)
    }

    fun hideBanner() {
        (menuView as? TabBarMenuView)?.notificationBanner?.hide()
    }

    // Toolbar

    private var activeFragment: BaseDrawerFragment? = null

    override fun toolbar(): CustomToolbar? {
        // Returns null when no fragment is active or the active fragment is not attached, since
        // then its activity is null.
        return if (activeFragment?.activity == null) null else activeFragment?.toolbar()
    }

    // Other

    val settings = Injector.instance.settings

    /**
     * In grid layout, the first back press reopens a closed menu and a second one finishes the
     * task. If menuView is null, the == false check fails and the task is finished. The list and
     * tab-bar layouts finish at once, and a null config does nothing.
     */
    override fun onBackPressed() {
        when (menuConfig?.layout) {
            MenuLayoutType.grid -> {
                if (menuView?.isOpened == false) {
                    menuView?.open()
                } else {
                    ActivityCompat.finishAffinity(this)
                }
            }
            MenuLayoutType.list -> {
                ActivityCompat.finishAffinity(this)
            }
            MenuLayoutType.tabbar -> {
                ActivityCompat.finishAffinity(this)
            }
            null -> {}
        }
    }
}
