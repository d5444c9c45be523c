/*
 * The view lists the timezones as Searchable items; the presenter receives the pick, and the view
 * closes with a timezone string.
 */
package com.fenlevan.scorpionapp.ui.account.selecttimezone

import com.fenlevan.scorpionapp.data.interfaces.Searchable

interface SelectTimezoneContract {

    interface View {
        fun setTimezoneList(timezones: List<Searchable>)
        fun close(selectedTimezone: String)
    }

    interface Presenter {
        fun selectedTimezone(timezone: Searchable)
    }
}
