/*
 * Lets the user pick a timezone from a searchable list and hands the chosen name back to the
 * calling screen. The search box filters the list, and a tap on a row goes to the presenter. The
 * presenter loads the timezones and pushes them back through setTimezoneList, then calls close
 * with the chosen value.
 */
package com.fenlevan.scorpionapp.ui.account.selecttimezone

import android.app.Activity
import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableEditText
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.createIntent

class SelectTimezoneActivity : BaseActivity(), SelectTimezoneContract.View {

    lateinit var presenter: SelectTimezonePresenter

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(this, getString(R.string.select_timezone), BackToolbarButton(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.account_select_timezone)

        val search = findViewById<SearchableEditText>(R.id.search)
        val searchList = findViewById<SearchableListView>(R.id.searchList)
        // Links the search box to the list, so typing filters the rows shown.
        search.setSearchableList(searchList)

        findViewById<SearchableListView>(R.id.searchList)
            .setSearchableListItemListener { item, _ ->
                presenter.selectedTimezone(item)
            }

        // The presenter is created last because its constructor starts the timezone load, which
        // may call setTimezoneList, and that needs the layout to exist. The tap listener set above
        // only reads presenter when a row is tapped, which happens after this assignment.
        presenter = SelectTimezonePresenter(this)
    }

    override fun setTimezoneList(timezones: List<Searchable>) {
        timezones.let {
            findViewById<SearchableListView>(R.id.searchList).setItems(it, false)
        }
    }

    override fun close(selectedTimezone: String) {
        // The caller gets the timezone name under the "result" key, with RESULT_OK.
        setResult(Activity.RESULT_OK, createIntent(null, "result" to selectedTimezone))
        finish()
    }
}
