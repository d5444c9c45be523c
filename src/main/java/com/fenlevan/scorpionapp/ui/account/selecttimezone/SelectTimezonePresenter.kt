/*
 * Fetches the timezone map as soon as it is built and sends the map keys to the view as searchable
 * rows. When a row is selected, it passes that key back to the view's close.
 */
package com.fenlevan.scorpionapp.ui.account.selecttimezone

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.domain.ConfigRepository

class SelectTimezonePresenter(private val view: SelectTimezoneContract.View) : SelectTimezoneContract.Presenter {

    init {
        ConfigRepository.getTimezones({
            view.setTimezoneList(buildTimezoneList(it.timezones))
        }, null)
    }

    override fun selectedTimezone(timezone: Searchable) {
        // The cast expects rows built by buildTimezoneList; any other Searchable throws
        // ClassCastException.
        view.close((timezone as SearchableTimezone).value)
    }

    private fun buildTimezoneList(timezones: Map<String, String>): List<Searchable> {
        // Only the keys are used and the values are dropped. Row order follows the map's iteration
        // order.
        return timezones.keys.map { SearchableTimezone(it) }
    }

    inner class SearchableTimezone(var value: String) : Searchable {
        override val searchTitle: String
            get() = value
    }

}
