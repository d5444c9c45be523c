/*
 * Runs the account settings screen as a drawer fragment and acts as the View side of
 * AccountPresenter. Taps on switches and rows go to the presenter, which calls back through the
 * AccountContract.View methods to fill fields, toggle loading and open pickers. The presenter and
 * loading view are created in onViewCreated, so every callback and reloadView rely on that having
 * run first. The timezone choice goes out to SelectTimezoneActivity with request code 0 and comes
 * back through onActivityResult. Other rows just launch activities, some with a "type" or
 * "policyType" extra.
 */
package com.fenlevan.scorpionapp.ui.account.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.interfaces.fullName
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.crashinfo.CrashDetectionInfoActivity
import com.fenlevan.scorpionapp.ui.account.info.InfoActivity
import com.fenlevan.scorpionapp.ui.account.medicalinfo.MedicalInfoActivity
import com.fenlevan.scorpionapp.ui.account.privacy.PolicyActivity
import com.fenlevan.scorpionapp.ui.account.selecttimezone.SelectTimezoneActivity
import com.fenlevan.scorpionapp.ui.payments.SubscriptionsActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.account.setpin.SetPINDialog
import com.fenlevan.scorpionapp.ui.account.setpassword.SetPasswordDialog
import com.melratec.utils.setVisible
import com.melratec.utils.views.LoadingView
import kotlinx.android.synthetic.main.account.*
import org.jetbrains.anko.internals.AnkoInternals

class AccountFragment : BaseDrawerFragment(),
    AccountContract.View {

    /**
     * Set in onViewCreated; touching either lateinit field before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadingView: LoadingView
    private lateinit var presenter: AccountPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingView = LoadingView(activity!!)
        // Each map style resource id is turned into its display string here, in the same order as
        // settings.mapStyles.
        presenter = AccountPresenter(this,
            Injector.instance.settings.mapStyles.map { getString(it) })

        // The profile fields only display values; removing focusability stops them from being
        // edited in place.
        name.isFocusable = false
        email.isFocusable = false
        phone.isFocusable = false

        pushNotifications.setOnCheckedChangeListener { _, isChecked -> presenter.changedAlerts(isChecked) }
        // Checked means miles and unchecked means kilometres; showUser maps the switch the same
        // way.
        units.setOnCheckedChangeListener { _, isChecked -> presenter.changedUnits(if (isChecked) User.DistanceUnits.MILES else User.DistanceUnits.KMS) }
        // This preference is written straight to settings without going through the presenter.
        lockOnExit.setOnCheckedChangeListener { _, isChecked ->
            Injector.instance.settings.lockOnExit = isChecked
        }

        timezone.setOnClickListener { presenter.timezonePressed() }
        setPin.setOnClickListener { SetPINDialog() }
        setPassword.setOnClickListener { SetPasswordDialog() }
        subscriptions.setOnClickListener {
            activity?.let { AnkoInternals.internalStartActivity(it, SubscriptionsActivity::class.java, arrayOf<Pair<String, Any?>>()) }
        }
        terms.setOnClickListener {
            activity?.let { AnkoInternals.internalStartActivity(it, InfoActivity::class.java, arrayOf("type" to "terms")) }
        }
        mapType.setOnClickListener { presenter.mapTypePressed() }

        updateMedicalInfo.setOnClickListener {
            activity?.let { AnkoInternals.internalStartActivity(it, MedicalInfoActivity::class.java, arrayOf<Pair<String, Any?>>()) }
        }
        information.setOnClickListener {
            activity?.let { AnkoInternals.internalStartActivity(it, CrashDetectionInfoActivity::class.java, arrayOf<Pair<String, Any?>>()) }
        }
        faqs.setOnClickListener {
            activity?.let { AnkoInternals.internalStartActivity(it, InfoActivity::class.java, arrayOf("type" to "crash_faq")) }
        }
        crashTOs.setOnClickListener {
            activity?.let { AnkoInternals.internalStartActivity(it, InfoActivity::class.java, arrayOf("type" to "crash_tos")) }
        }
        privacy.setOnClickListener {
            activity?.let { AnkoInternals.internalStartActivity(it, PolicyActivity::class.java, arrayOf("policyType" to "privacy")) }
        }

        // The crash settings group starts hidden.
        crashSettingsContainer.setVisible(false)
    }

    override fun reloadView() {
        super.reloadView()
        // Asks the presenter for fresh user data, which arrives back through showUser.
        presenter.refreshUser()
    }

    override fun toolbar(): CustomToolbar {
        return if (Injector.instance.settings.isDriverMode) {
            CustomToolbar(activity as AppCompatActivity, title)
        } else {
            CustomToolbar(activity as AppCompatActivity, title)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only reacts to request code 0 from openTimezoneScreen with an OK result. The "result"
        // extra is forced non-null, so a missing extra throws here.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            presenter.selectedTimezone(data.getStringExtra("result")!!)
        }
    }

    override fun showShowSpeedOption(value: Boolean) {
        // The listener is attached after isChecked is set, so applying the initial value does not
        // call selectedShowSpeedOnMap.
        showSpeedContainer.setVisible(true)
        showSpeed.isChecked = value
        showSpeed.setOnCheckedChangeListener { _, isChecked -> presenter.selectedShowSpeedOnMap(isChecked) }
    }

    override fun showUser(user: AccountHolder) {
        name.setText(user.fullName)
        email.setText(user.email)
        phone.setText(user.mobilePhone)
        units.isChecked = user.distanceUnits == User.DistanceUnits.MILES

        timezone.text = user.timezone
        lockOnExit.isChecked = Injector.instance.settings.lockOnExit
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            loadingView.show()
        } else {
            loadingView.hide()
        }
    }

    override fun showTimezone(timezone: String) {
        this.timezone.text = timezone
    }

    override fun showAlerts(checked: Boolean) {
        // If this changes the switch state, the listener set in onViewCreated fires and calls
        // presenter.changedAlerts with the same value.
        pushNotifications.isChecked = checked
    }

    override fun disableTimezone() {
        // Only greys the text; the click listener on timezone stays in place.
        timezone.setTextColor(ContextCompat.getColor(activity!!, R.color.theme_text_gray))
    }

    override fun openMapSelection(selected: Int, mapTypes: MutableList<String>) {
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialog)

        // Tapping an item calls the presenter at once with its index into mapTypes. OK and Cancel
        // have no handlers, so they only dismiss the dialog.
        builder.setSingleChoiceItems(mapTypes.toTypedArray(), selected) { _, which -> presenter.selectedMapType(which) }
        builder.setNegativeButton(getString(android.R.string.cancel), null)
        builder.setPositiveButton(getString(android.R.string.ok), null)
        builder.setTitle(getString(R.string.account_map_type))

        builder.show()
    }

    override fun setMapType(type: String) {
        selectedMapType.text = type
    }

    override fun openTimezoneScreen() {
        activity?.let {
            // Request code 0 must match the check in onActivityResult, or the picked timezone is
            // ignored.
            startActivityForResult(AnkoInternals.createIntent(it, SelectTimezoneActivity::class.java, arrayOf<Pair<String, Any?>>()), 0)
        }
    }
}
