/*
 * Builds the settings menu as a list of titled rows, each carrying the action to run when it is
 * tapped. The list is rebuilt when the view is created and again whenever the fragment is shown,
 * so the showGroups flag from the injected settings takes effect without recreating the screen.
 * Tapping a row runs its listener directly. Most rows open another activity, while logout first
 * asks for confirmation in a dialog.
 */
package com.fenlevan.scorpionapp.ui.settings

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.settings.accountsettings.AccountSettingsActivity
import com.fenlevan.scorpionapp.ui.settings.appsettings.AppSettingsActivity
import com.fenlevan.scorpionapp.ui.settings.groups.GroupsActivity
import com.fenlevan.scorpionapp.ui.settings.sos.SOSActivity
import com.fenlevan.scorpionapp.ui.util.views.ListFragment
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.getText

import org.jetbrains.anko.startActivity

class SettingsFragment : ListFragment<SettingsItem>() {
    /**
     * Shared settings object, read again on every rebuild for showGroups.
     */
    val settings = Injector.getInstance().settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setViewHolder(R.layout.settings_list_item)
        // First population of the list; onShow repeats it later.
        loadList()
    }

    /**
     * The toolbar reuses the title inherited from ListFragment and requires the host activity to
     * be an AppCompatActivity.
     */
    override fun toolbar(): CustomToolbar = CustomToolbar(
        activity = activity as AppCompatActivity,
        title = super.title
    )

    /**
     * Runs the tapped row's lambda or action object; the fragment makes no per-row decision of its
     * own.
     */
    override fun onItemSelected(item: SettingsItem) = item.onPressedListener()

    override fun onShow() {
        super.onShow()

        // Rebuilding here picks up a changed settings.showGroups after returning from another
        // screen.
        loadList()
    }

    private fun loadList() {
        // Items appear in list order; null entries, including groups when hidden and the rows that
        // this flavour's BuildConfig switches off, are dropped by filterNotNull.
        setItems(
            listOf(
                if (BuildConfig.SHOW_SUBS) SettingsItem(
                    title = R.string.subscriptions_title.getText(),
                    onPressedListener = SubscriptionsAction(this)
                ) else null,

                if (settings.showGroups) SettingsItem(
                    title = R.string.groups_title.getText()
                ) {
                    // Nothing opens while the fragment has no activity; the same holds for the
                    // other inline rows.
                    activity?.startActivity<GroupsActivity>()
                } else null,

                SettingsItem(
                    title = R.string.account_title.getText()
                ) {
                    activity?.startActivity<AccountSettingsActivity>()
                },

                SettingsItem(
                    title = R.string.account_app_settings.getText()
                ) {
                    activity?.startActivity<AppSettingsActivity>()
                },

                if (BuildConfig.SOFT_KEY) SettingsItem(
                    title = R.string.menu_soft_key.getText(),
                    onPressedListener = SoftKeyAction(this)
                ) else null,

                if (BuildConfig.DALLARIX) SettingsItem(
                    title = R.string.menu_crash_detection.getText(),
                    onPressedListener = CrashDetectionAction(this)
                ) else null,

                SettingsItem(
                    title = R.string.menu_sos.getText()
                ) {
                    activity?.startActivity<SOSActivity>()
                },

                if (BuildConfig.DALLARIX) SettingsItem(
                    title = R.string.medical_info_title.getText(),
                    onPressedListener = MedicalInfoAction(this)
                ) else null,

                SettingsItem(
                    R.string.menu_logout.getText()
                ) {
                    openLogoutDialog()
                }
            ).filterNotNull()
        )
    }

    /**
     * activity!! requires the fragment to be attached when the logout row is tapped. Cancel has no
     * listener, so it only closes the dialog, while OK hands over to LogoutConfirmListener.
     */
    private fun openLogoutDialog() {
        AlertDialog.Builder(activity!!)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(
                android.R.string.ok,

                LogoutConfirmListener
            ).setTitle(R.string.menu_logout)
            .setMessage(R.string.logout_confirmation)
            .show()
    }
}
