/*
 * Shows and edits the signed-in account, which is the driver or the user depending on the
 * driver-mode setting. Edits from the view change the in-memory holder first, then updateUser
 * sends it to the matching repository. On success the holder is copied into settings; on failure
 * the stored copy is reloaded and an error is shown. Map style and alerts are kept only in local
 * settings. Timezone descriptions load asynchronously in init, so showCurrentTimezone waits for
 * them, while getTimezoneDescription assumes they are already set.
 */
package com.fenlevan.scorpionapp.ui.account.account

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.models.Timezones
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.ConfigRepository
import com.fenlevan.scorpionapp.ui.domain.CustomerRepository
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.UserRepository
import com.melratec.utils.splitName
import com.melratec.utils.views.DropdownToast

class AccountPresenter(private val view: AccountContract.View, private val mapTypes: List<String>) : AccountContract.Presenter {
    private lateinit var timezones: Timezones
    /**
     * settingsManager is not yet assigned when this initializer runs, which is why getUpdatedUser
     * reads Injector.instance.settings directly.
     */
    var user: AccountHolder = getUpdatedUser()
    private val settingsManager = Injector.instance.settings

    init {
        view.showAlerts(settingsManager.notificationsEnabled())
        if ("SAFEANDSOUND" == "TRAKKING") view.showShowSpeedOption(settingsManager.showSpeed)
        // A user whose timezone is exactly "Europe/London" cannot change it, and timezonePressed
        // also refuses to open the picker.
        if (isRestrictedTimezone(user.timezone)) view.disableTimezone()
        ConfigRepository.getTimezones({ timezones ->
            this.timezones = timezones
            // Runs only after the timezones load, because the description lookup needs them set.
            showCurrentTimezone()
        }, null)
        view.setMapType(settingsManager.mapStyle)
        view.showUser(user)
    }

    override fun finishedEditing(field: AccountContract.AccountField, value: String) {
        var changed = false
        when (field) {
            AccountContract.AccountField.FULLNAME -> {
                val names = value.splitName()
                // The update is sent if either the first or the last part differs from what is
                // stored.
                if (user.firstName != names[0] || user.lastName != names[1]) {
                    user.firstName = names[0]
                    user.lastName = names[1]
                    changed = true
                }
            }
            AccountContract.AccountField.PHONE -> if (user.mobilePhone != value) {
                user.mobilePhone = value
                changed = true
            }
            AccountContract.AccountField.EMAIL -> if (user.email != value) {
                user.email = value
                changed = true
            }
        }
        // Re-entering an unchanged value sends nothing, and each edit sends at most one update.
        if (changed) updateUser()
    }

    override fun refreshUser() {
        this.user = getUpdatedUser()
        view.showUser(this.user)
    }

    /**
     * Unlike the text fields, this sends an update even when the units are the same as before.
     */
    override fun changedUnits(value: User.DistanceUnits) {
        user.distanceUnits = value
        updateUser()
    }

    override fun changedAlerts(value: Boolean) {
        // Only the local setting changes, with no server call.
        settingsManager.setNotificationsEnabled(value)
    }

    override fun timezonePressed() {
        if (!isRestrictedTimezone(user.timezone)) view.openTimezoneScreen()
    }

    override fun mapTypePressed() {
        // indexOf gives -1 when the stored style is not in mapTypes.
        view.openMapSelection(mapTypes.indexOf(settingsManager.mapStyle), mapTypes.toMutableList())
    }

    override fun selectedMapType(index: Int) {
        // index must lie within mapTypes or this throws.
        settingsManager.mapStyle = mapTypes[index]
        view.setMapType(settingsManager.mapStyle)
    }

    override fun selectedTimezone(timezone: String) {
        // The holder is changed before the server confirms, and updateFailed reverts it if the
        // update fails. getTimezoneDescription needs the timezones loaded and the key present.
        user.timezone = timezone
        view.showTimezone(getTimezoneDescription(timezone))
        updateUser()
    }

    override fun selectedShowSpeedOnMap(value: Boolean) {
        view.showLoading(true)
        CustomerRepository.updateShowSpeed(value, {
            // This needs a stored user with a customer, otherwise !! throws.
            val user = settingsManager.user!!
            user.customer!!.showMapSpeed = value
            settingsManager.user = user
            view.showLoading(false)
        }, {
            view.showLoading(false)
        })
    }

    /* PRIVATE */

    private fun getUpdatedUser(): AccountHolder = (if (Injector.instance.settings.isDriverMode) Injector.instance.settings.driver else Injector.instance.settings.user)!! as AccountHolder

    private fun updateUser() {
        view.showLoading(true)
        // The cast below relies on user having been loaded under the same mode flag that is read
        // here.
        if (Injector.instance.settings.isDriverMode) {
            DriverRepository.updateUser(user as Driver, {
                view.showLoading(false)
                // The stored copy is replaced only on success. On failure the in-memory user is
                // reloaded from the stored copy.
                Injector.instance.settings.driver = user as Driver
            }, {
                view.showLoading(false)
                updateFailed()
            })
        } else {
            UserRepository.updateUser(user as User, {
                view.showLoading(false)
                Injector.instance.settings.user = user as User
            }, {
                view.showLoading(false)
                updateFailed()
            })
        }
    }

    /**
     * getValue throws for a key missing from the map, and reading timezones before they load
     * throws too.
     */
    private fun getTimezoneDescription(timezone: String): String = timezones.timezones.getValue(timezone)

    private fun isRestrictedTimezone(timezone: String?): Boolean = "Europe/London" == timezone

    /**
     * Shows the stored user again, as the server kept it, and tells the user the change failed.
     */
    private fun updateFailed() {
        // This replaces the edited holder with the stored copy, so the failed change is dropped
        // from memory and from the screen.
        refreshUser()
        // This puts back the description of the stored timezone after a failed timezone change.
        showCurrentTimezone()
        DropdownToast.showGenericError()
    }

    private fun showCurrentTimezone() {
        // If an update fails before the timezones load, this returns without showing anything.
        if (!::timezones.isInitialized) return
        // A null timezone or one missing from the map shows nothing, unlike getValue.
        user.timezone?.let { timezones.timezones[it] }?.let { view.showTimezone(it) }
    }
}
