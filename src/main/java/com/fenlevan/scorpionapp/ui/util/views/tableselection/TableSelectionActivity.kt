/*
 * Shows a list of TableSelectionItem values passed in the launching intent and hands the picked
 * one back to the caller. onCreate binds the recycler adapter with a row-click callback, then
 * loads the items, then wires the cancel button. A row click returns the value the adapter passes
 * to the callback under RESULT_KEY with RESULT_OK; cancel returns RESULT_CANCELED with no data.
 * Either path finishes the activity.
 */
package com.fenlevan.scorpionapp.ui.util.views.tableselection

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.createIntent
import org.jetbrains.anko.internals.AnkoInternals

class TableSelectionActivity: BaseActivity() {

    companion object {
        const val ITEMS_KEY = "items"
        const val RESULT_KEY = "selectedId"
    }

    override fun toolbar(): CustomToolbar? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_table_selection)

        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(R.layout.view_table_selection_list_item, ::TableSelectionViewHolder) {
            val result = createIntent(null, RESULT_KEY to it)
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        // extras!! throws when the intent carries no extras at all; a missing ITEMS_KEY, or a
        // value that is not a List, leaves the list without items.
        val items = (intent.extras!![ITEMS_KEY] as? List<TableSelectionItem>)
        if (items != null) {
            findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setItems(items)
        }

        findViewById<Button>(R.id.cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
