/*
 * Builds the navigation menu for each app variant. getConfig takes a MenuConfigType and returns a
 * MenuConfigData holding an ordered list of menu items and the layout to show them in.
 * FragmentMenuItem pairs a fragment class with a label and icon, and ActivityMenuItem does the
 * same for an activity. LogoutMenuItem carries only a label and icon, and BlankMenuItem carries
 * nothing. Labels are read from string resources through the passed Context on every call, so
 * nothing is cached between calls. The fleet variant also reads the shared driver-mode setting, so
 * its result can differ between calls with the same type.
 */
package com.fenlevan.scorpionapp.ui

import android.content.Context

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.account.account.AccountFragment
import com.fenlevan.scorpionapp.ui.driver.dashboard.DriverDashboardFragment
import com.fenlevan.scorpionapp.ui.driver.journeys.DriverJourneysFragment
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour.DriverBehaviourFragment
import com.fenlevan.scorpionapp.ui.geofences.geofences.GeofencesFragment
import com.fenlevan.scorpionapp.ui.home.home.HomeFragment
import com.fenlevan.scorpionapp.ui.journeys.journeys.JourneysFragment
import com.fenlevan.scorpionapp.ui.menu.grid.ActivityMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.BaseMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.BlankMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.LogoutMenuItem
import com.fenlevan.scorpionapp.ui.notifications.notifications.NotificationsFragment
import com.fenlevan.scorpionapp.ui.reporting.reporting.ReportingFragment
import com.fenlevan.scorpionapp.ui.settings.SettingsFragment
import com.fenlevan.scorpionapp.ui.settings.sos.SOSActivity
import com.fenlevan.scorpionapp.ui.vehicle.modes.VehicleModesFragment
import com.fenlevan.scorpionapp.ui.vehicles.VehiclesFragment
import com.fenlevan.scorpionapp.ui.vehicles.vehicle.VehicleActivity

/**
 * Holds no state of its own: every call to getConfig constructs new item objects and a new list,
 * so two results never share item instances.
 */
object MenuConfig {

    /**
     * Written as a when expression over the enum with no else branch, so adding a MenuConfigType
     * constant fails to compile until a branch is added here. Each array is turned into a List by
     * toList, and the list keeps the order written. The Context is used only for getString
     * lookups, which all happen during this call.
     */
    fun getConfig(context: Context, type: MenuConfigType): MenuConfigData = when(type) {
        // Fleet is also what MenuConfigType.fromString returns for null, blank or unknown text, so
        // this branch is the default path for an unset variant.
        MenuConfigType.fleet -> {
            // The flag is read from the Injector singleton at call time. A MenuConfigData already
            // returned does not change when driver mode flips, so getConfig must be called again
            // to get the other menu. Both outcomes use the tabbar layout.
            if (!Injector.instance.settings.isDriverMode) {
                // The non-driver fleet menu has seven tabs and no BlankMenuItem or LogoutMenuItem,
                // unlike the driver menu below.
                MenuConfigData(
                    arrayOf<BaseMenuItem>(
                        FragmentMenuItem(
                            HomeFragment::class.java,
                            context.getString(R.string.menu_map),
                            R.drawable.tab_menu_home
                        ),
                        FragmentMenuItem(
                            VehiclesFragment::class.java,
                            context.getString(R.string.menu_vehicles),
                            R.drawable.tab_menu_vehicles
                        ),
                        FragmentMenuItem(
                            NotificationsFragment::class.java,
                            context.getString(R.string.menu_notifications),
                            R.drawable.tab_menu_alerts
                        ),
                        FragmentMenuItem(
                            JourneysFragment::class.java,
                            context.getString(R.string.menu_journeys),
                            R.drawable.journey_icn
                        ),
                        FragmentMenuItem(
                            GeofencesFragment::class.java,
                            context.getString(R.string.menu_geofences),
                            R.drawable.tab_menu_geofences
                        ),
                        FragmentMenuItem(
                            ReportingFragment::class.java,
                            context.getString(R.string.reporting_title),
                            R.drawable.tab_menu_reporting
                        ),
                        FragmentMenuItem(
                            SettingsFragment::class.java,
                            context.getString(R.string.menu_settings),
                            R.drawable.tab_menu_settings
                        )
                    ).toList(),
                    MenuLayoutType.tabbar
                )
            } else {
                // In driver mode there are six entries. Vehicle location opens VehicleActivity as
                // an activity rather than a fragment. The settings label points at
                // AccountFragment, not SettingsFragment. Icons come from the side_menu drawables
                // while the layout stays tabbar. BlankMenuItem comes just before LogoutMenuItem,
                // so logout is the last entry.
                MenuConfigData(
                    arrayOf<BaseMenuItem>(
                        FragmentMenuItem(
                            DriverDashboardFragment::class.java,
                            context.getString(R.string.menu_dashboard),
                            R.drawable.side_menu_driver_dashboard
                        ),
                        ActivityMenuItem(
                            VehicleActivity::class.java,
                            context.getString(R.string.menu_vehicle_location),
                            R.drawable.side_menu_map
                        ),
                        FragmentMenuItem(
                            DriverJourneysFragment::class.java,
                            context.getString(R.string.menu_journeys),
                            R.drawable.side_menu_journeys
                        ),
                        FragmentMenuItem(
                            AccountFragment::class.java,
                            context.getString(R.string.menu_settings),
                            R.drawable.side_menu_settings
                        ),
                        BlankMenuItem(),
                        LogoutMenuItem(
                            context.getString(R.string.menu_logout),
                            R.drawable.side_menu_logout
                        )
                    ).toList(),
                    MenuLayoutType.tabbar
                )
            }
        }
        // Adventure and triumph build the same eight entries in the same order with the list
        // layout. The only difference is the label of the VehiclesFragment entry: menu_vehicles
        // here and menu_garage in triumph. A change meant for both variants has to be made in both
        // branches. SOS opens SOSActivity as an activity, and BlankMenuItem sits between it and
        // logout.
        MenuConfigType.adventure -> MenuConfigData(arrayOf<BaseMenuItem>(
                FragmentMenuItem(
                    HomeFragment::class.java,
                    context.getString(R.string.menu_home),
                    R.drawable.side_menu_map
                ),
                FragmentMenuItem(
                    VehiclesFragment::class.java,
                    context.getString(R.string.menu_vehicles),
                    R.drawable.side_menu_vehicles
                ),
                FragmentMenuItem(
                    JourneysFragment::class.java,
                    context.getString(R.string.menu_journeys),
                    R.drawable.side_menu_journeys
                ),
                FragmentMenuItem(
                    NotificationsFragment::class.java,
                    context.getString(R.string.menu_notifications),
                    R.drawable.side_menu_notification
                ),
                FragmentMenuItem(
                    AccountFragment::class.java,
                    context.getString(R.string.menu_settings),
                    R.drawable.side_menu_settings
                ),
                ActivityMenuItem(
                    SOSActivity::class.java,
                    context.getString(R.string.menu_sos),
                    R.drawable.side_menu_sos
                ),
                BlankMenuItem(),
                LogoutMenuItem(
                    context.getString(R.string.menu_logout),
                    R.drawable.side_menu_logout
                )
            ).toList(),
            MenuLayoutType.list
        )
        // Triumph matches adventure item for item. Only the VehiclesFragment label differs: it
        // reads R.string.menu_garage, while the icon stays side_menu_vehicles.
        MenuConfigType.triumph -> MenuConfigData(
            arrayOf<BaseMenuItem>(
                FragmentMenuItem(
                    HomeFragment::class.java,
                    context.getString(R.string.menu_home),
                    R.drawable.side_menu_map
                ),
                FragmentMenuItem(
                    VehiclesFragment::class.java,
                    context.getString(R.string.menu_garage),
                    R.drawable.side_menu_vehicles
                ),
                FragmentMenuItem(
                    JourneysFragment::class.java,
                    context.getString(R.string.menu_journeys),
                    R.drawable.side_menu_journeys
                ),
                FragmentMenuItem(
                    NotificationsFragment::class.java,
                    context.getString(R.string.menu_notifications),
                    R.drawable.side_menu_notification
                ),
                FragmentMenuItem(
                    AccountFragment::class.java,
                    context.getString(R.string.menu_settings),
                    R.drawable.side_menu_settings
                ),
                ActivityMenuItem(
                    SOSActivity::class.java,
                    context.getString(R.string.menu_sos),
                    R.drawable.side_menu_sos
                ),
                BlankMenuItem(),
                LogoutMenuItem(
                    context.getString(R.string.menu_logout),
                    R.drawable.side_menu_logout
                )
            ).toList(),
            MenuLayoutType.list
        )
        // Stoptrack uses the grid layout and upper-cases every label after the resource lookup, so
        // a resource value of "Journeys" is stored as "JOURNEYS". It has eight entries and no
        // BlankMenuItem. It adds DriverBehaviourFragment and VehicleModesFragment, and has no
        // VehiclesFragment entry. The SOSActivity entry is labelled with menu_contact_support, and
        // the settings entry with menu_settings_account.
        MenuConfigType.stoptrack ->
            MenuConfigData(arrayOf<BaseMenuItem>(
                    FragmentMenuItem(
                        HomeFragment::class.java,
                        context.getString(R.string.menu_locate).toUpperCase(),
                        R.drawable.side_menu_grid_locate
                    ),
                    FragmentMenuItem(
                        JourneysFragment::class.java,
                        context.getString(R.string.menu_journeys).toUpperCase(),
                        R.drawable.side_menu_grid_journeys
                    ),
                    FragmentMenuItem(
                        DriverBehaviourFragment::class.java,
                        context.getString(R.string.menu_my_driving).toUpperCase(),
                        R.drawable.side_menu_grid_driving
                    ),
                    FragmentMenuItem(
                        VehicleModesFragment::class.java,
                        context.getString(R.string.menu_modes).toUpperCase(),
                        R.drawable.side_menu_grid_modes
                    ),
                    FragmentMenuItem(
                        NotificationsFragment::class.java,
                        context.getString(R.string.menu_alerts).toUpperCase(),
                        R.drawable.side_menu_grid_notifications
                    ),
                    ActivityMenuItem(
                        SOSActivity::class.java,
                        context.getString(R.string.menu_contact_support).toUpperCase(),
                        R.drawable.side_menu_grid_help
                    ),
                    FragmentMenuItem(
                        AccountFragment::class.java,
                        context.getString(R.string.menu_settings_account).toUpperCase(),
                        R.drawable.side_menu_grid_settings
                    ),
                    LogoutMenuItem(
                        context.getString(R.string.menu_logout).toUpperCase(),
                        R.drawable.side_menu_grid_logout
                    )
                ).toList(),
                MenuLayoutType.grid
            )
    }
}
