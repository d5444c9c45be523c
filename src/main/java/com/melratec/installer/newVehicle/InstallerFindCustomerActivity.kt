/*
 * Lets the installer search customers and either pick one to start a new vehicle or open the
 * screen for creating a customer. Every search trigger goes through searchUsers: typing, the
 * keyboard search key, pull-to-refresh and the initial empty query. searchUsers allows one
 * repository request at a time and afterwards replays only the most recent query that arrived in
 * the meantime.
 */
package com.melratec.installer.newVehicle

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerRepository
import com.melratec.utils.addAfterTextChangedListener
import com.melratec.utils.getText

import org.jetbrains.anko.startActivity

class InstallerFindCustomerActivity : BaseActivity() {

    /**
     * True while a search is in flight. searchUsers keeps only the latest query asked for during a
     * load and runs it once the load ends.
     */
    private var isLoading = false

    /**
     * Null when no search is waiting; each call made during a load overwrites it.
     */
    private var pendingQuery: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_find_customer)

        title = R.string.installer_find_customer_title.getText()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Tapping a row opens the new-vehicle screen for that customer's id.
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(R.layout.installer_find_customer_view_holder, ::installerFindCustomerBinder, {
            InstallerNewVehicleActivity.start(this, it.id)
        })

        findViewById<Button>(R.id.create).setOnClickListener {
            startActivity<InstallerNewCustomerActivity>()
        }

        findViewById<EditText>(R.id.search).addAfterTextChangedListener {
            searchUsers(it)
        }

        findViewById<EditText>(R.id.search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUsers(findViewById<EditText>(R.id.search).text.toString())
                    true
                } else {
                    false
                }
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.refreshContainer).setOnRefreshListener {
            searchUsers(findViewById<EditText>(R.id.search).text.toString())
        }
        findViewById<SwipeRefreshLayout>(R.id.refreshContainer).setColorSchemeResources(R.color.fleet_red)
        // Posting to the refresh container defers the first search until the view is attached, so
        // a load with an empty query starts before anything is typed.
        findViewById<SwipeRefreshLayout>(R.id.refreshContainer).post {
            searchUsers("")
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun searchUsers(query: String) {
        if (isLoading) {
            // Example: typing a, ab, abc while the first load runs leaves only abc here, so a and
            // ab are never sent.
            pendingQuery = query
            return
        }

        isLoading = true
        findViewById<SwipeRefreshLayout>(R.id.refreshContainer).isRefreshing = true

        InstallerRepository.getCustomers(query, {
            // The flag is cleared before runPendingSearch, so the replayed query starts a load
            // instead of being queued again.
            isLoading = false
            findViewById<SwipeRefreshLayout>(R.id.refreshContainer).isRefreshing = false
            findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setItems(it)
            runPendingSearch()
        }, {
            // On failure the spinner stops and the list keeps its previous items.
            isLoading = false
            findViewById<SwipeRefreshLayout>(R.id.refreshContainer).isRefreshing = false
            runPendingSearch()
        })

    }

    private fun runPendingSearch() {
        val query = pendingQuery ?: return
        // Cleared before the call, so the new load starts with an empty slot and input typed
        // during it can queue again.
        pendingQuery = null
        searchUsers(query)
    }

}
