/*
 * Shows the current account's name, email, phone, account type, timezone and device language as
 * settings rows. The user can edit name, email and phone through dialogs, and the timezone through
 * a picker activity. Every read goes through userUpdateHandler.user, and each edit is handed to
 * the handler before the row's label is refreshed. The timezone list arrives through a
 * ConfigRepository callback; only then can the timezone label be filled from it. Choosing a
 * timezone goes out to SelectTimezoneActivity as request code 0 and comes back through
 * onActivityResult.
 */
package com.fenlevan.scorpionapp.ui.settings.accountsettings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.interfaces.fullName
import com.fenlevan.scorpionapp.data.models.Timezones
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.selecttimezone.SelectTimezoneActivity
import com.fenlevan.scorpionapp.ui.account.setpassword.SetPasswordDialog
import com.fenlevan.scorpionapp.ui.domain.ConfigRepository
import com.fenlevan.scorpionapp.ui.settings.UserUpdateHandler
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsButtonRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsLabelRow
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getText
import org.jetbrains.anko.startActivityForResult
import java.util.Locale

class AccountSettingsActivity : BaseActivity() {

    /**
     * Holds the account being edited; every update call below goes through it.
     */
    val userUpdateHandler = UserUpdateHandler()
    /**
     * Re-read on each access rather than cached, so a label set after an update shows the
     * handler's latest state.
     */
    private val user: AccountHolder?
        get() = userUpdateHandler.user

    /**
     * Set only in the ConfigRepository callback; getTimezoneDescription reads it, so it must not
     * run before that callback.
     */
    private lateinit var timezones: Timezones

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_settings)

        if (user == null) {
            // Records the driver-mode flag as a crash key when no account is held.
            Analytics.getInstance().setCrashKey("user_null", Injector.getInstance().settings.isDriverMode.toString())
        }

        ConfigRepository.getTimezones({
            timezones = it
            // A user without a timezone, or with one the list lacks, keeps the label empty.
            user?.timezone?.takeIf { timezones.timezones.containsKey(it) }?.let { findViewById<SettingsLabelRow>(R.id.timezone).label.text = getTimezoneDescription(it) }
        }, null)

        findViewById<SettingsLabelRow>(R.id.name).label.text = user!!.fullName

        findViewById<SettingsLabelRow>(R.id.name).setOnClickListener {
            UsernameDialog(user!!.firstName, user!!.lastName, { updatedFirstName, updatedLastName ->
                userUpdateHandler.updateName(updatedFirstName, updatedLastName)
                // Reads fullName back from the handler after updateName instead of joining the two
                // dialog strings, so the label shows what the handler stored.
                findViewById<SettingsLabelRow>(R.id.name).label.text = user!!.fullName
            })
        }

        findViewById<SettingsLabelRow>(R.id.email).label.text = user!!.email

        findViewById<SettingsLabelRow>(R.id.email).setOnClickListener {
            EmailDialog(user!!.email, { newEmail ->
                userUpdateHandler.updateEmail(newEmail)
                findViewById<SettingsLabelRow>(R.id.email).label.text = newEmail
            })
        }

        findViewById<SettingsLabelRow>(R.id.phone).label.text = user!!.mobilePhone

        findViewById<SettingsLabelRow>(R.id.phone).setOnClickListener {
            PhoneDialog(user!!.mobilePhone, { newPhone ->
                userUpdateHandler.updatePhone(newPhone)
                findViewById<SettingsLabelRow>(R.id.phone).label.text = newPhone
            })
        }

        findViewById<SettingsButtonRow>(R.id.password).button.setOnClickListener {
            SetPasswordDialog()

        }

        // Only a User carries a type; any other AccountHolder leaves this label's text null.
        findViewById<SettingsLabelRow>(R.id.accountType).label.text = (user as? User)?.type

        findViewById<SettingsLabelRow>(R.id.timezone).setOnClickListener {
            // An account whose timezone is Europe/London cannot open the picker, so the tap does
            // nothing.
            if (!isRestrictedTimezone(user!!.timezone)) {
                startActivityForResult<SelectTimezoneActivity>(0)
            }
        }

        // Shows the language of the device's default locale, not a value from the account.
        findViewById<SettingsLabelRow>(R.id.language).label.text = Locale.getDefault().displayLanguage
    }

    override fun toolbar(): CustomToolbar =
        CustomToolbar(
            activity = this,
            title = R.string.account_settings.getText(),
            leftButton = BackToolbarButton(this)
        )


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the picker launch in onCreate; a cancelled picker or a null
        // intent leaves both the label and the account unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            val updatedTimezone = data.getStringExtra("result")!!

            // Shows the raw timezone id returned by the picker, not the description from timezones
            // that onCreate shows.
            findViewById<SettingsLabelRow>(R.id.timezone).label.text = updatedTimezone
            userUpdateHandler.selectedTimezone(updatedTimezone)
        }
    }

    private fun isRestrictedTimezone(timezone: String?): Boolean {
        return timezone == "Europe/London"
    }

    /**
     * getValue throws for an id missing from the map, which is why the onCreate caller checks
     * containsKey first.
     */
    private fun getTimezoneDescription(timezone: String): String = timezones.timezones.getValue(timezone)
}
