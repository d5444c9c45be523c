/*
 * Shared base for the searchable pick-lists of the installer series screens. It sets up the
 * recycler, styles and wires the search field, then starts a load off the main thread. Subclasses
 * supply request, which calls its callback with a list or with null on failure, and onItemSelected
 * for a tapped row. A successful reload is kept in items and shown, and each query change filters
 * items afresh.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.filterContains
import com.melratec.installer.R
import com.melratec.installer.BaseListActivity
import com.melratec.installer.views.InstallerViewHolderSmall
import com.melratec.utils.getColor
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import com.melratec.utils.tint
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import org.jetbrains.anko.doAsync

abstract class InstallerSeriesXBaseListActivity : BaseListActivity(), SearchView.OnQueryTextListener {

    /**
     * The full, unfiltered result of the last successful load, which every search filters from.
     */
    var items: List<SearchableIdReferenceable>  = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Tapping a row forwards the item to the subclass's onItemSelected.
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            .setAdapter(
                R.layout.installer_list_item_small,
                { InstallerViewHolderSmall(it) },
                {
                    onItemSelected(it)
                })

        findViewById<SearchView>(R.id.search).setVisible(true)
        // Recolours the SearchView's inner text field and icons by their AppCompat ids so they
        // show on this screen's background.
        findViewById<SearchView>(R.id.search).findViewById<EditText>(androidx.appcompat.R.id.search_src_text).apply {
            setTextColor(R.color.md_black_1000.getColor())
            setHintTextColor(R.color.text_gray.getColor())
        }
        findViewById<SearchView>(R.id.search).findViewById<ImageView>(androidx.appcompat.R.id.search_button).apply {
            tint(R.color.text_gray.getColor())
        }
        findViewById<SearchView>(R.id.search).findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn).apply {
            tint(R.color.text_gray.getColor())
        }

        findViewById<SearchView>(R.id.search).setOnQueryTextListener(this)

        // Anko's doAsync runs reload on a background thread. Subclasses must therefore have read
        // their intent extras before calling this onCreate.
        doAsync {
            reload()
        }

    }

   /**
    * Implementations pass the loaded list to the callback, or null to signal failure.
    */
   abstract fun request(request: (list: List<SearchableIdReferenceable>?) -> Unit)
    abstract fun onItemSelected(selected: SearchableIdReferenceable)

    fun reload() {
        LoadingView.show()
        request {
            // The spinner is hidden on both success and failure before the result is handled.
            LoadingView.hide()
            // A null list means the request failed
            if (it != null) {
                items = it
                findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).addItems(it)
            } else {
                DropdownToast.showError(R.string.common_error.getText())
            }
        }
    }

    /**
     * Returns true to mark submit as handled. Filtering happens live in onQueryTextChange instead.
     */
    override fun onQueryTextSubmit(query: String?) = true

    override fun onQueryTextChange(newText: String?): Boolean {
        // A null query counts as empty. Because filtering always starts from the full items,
        // clearing the field brings back every row.
        val filteredItems = items.filterContains(newText ?: "")
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setItems(filteredItems)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        // Treats the toolbar Up arrow like the back button, closing this list.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

}
