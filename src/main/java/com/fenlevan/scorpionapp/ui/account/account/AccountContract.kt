/*
 * Splits the account screen into a view that only displays and a presenter that reacts to edits
 * and choices such as units, alerts, timezone, map type and speed display. AccountField tells
 * finishedEditing which text field the value came from.
 */
package com.fenlevan.scorpionapp.ui.account.account

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.models.User

interface AccountContract {

    enum class AccountField {
        FULLNAME, PHONE, EMAIL
    }

    interface View {
        fun showShowSpeedOption(value: Boolean)
        fun showUser(user: AccountHolder)
        fun showLoading(show: Boolean)
        fun showTimezone(timezone: String)
        fun showAlerts(checked: Boolean)
        fun disableTimezone()
        /**
         * selected is an index into mapTypes; the choice comes back to the presenter as an index
         * through selectedMapType.
         */
        fun openMapSelection(selected: Int, mapTypes: MutableList<String>)
        fun setMapType(type: String)
        fun openTimezoneScreen()
    }

    interface Presenter {
        fun finishedEditing(field: AccountField, value: String)
        fun refreshUser()
        fun changedUnits(value: User.DistanceUnits)
        fun changedAlerts(value: Boolean)
        fun timezonePressed()
        fun mapTypePressed()
        fun selectedMapType(index: Int)
        fun selectedTimezone(timezone: String)
        fun selectedShowSpeedOnMap(value: Boolean)
    }
}
