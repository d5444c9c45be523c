/*
 * Shows a list of Searchable items in a recycler view that is added on the first setItems call, in
 * either a multiple-selection or a no-selection mode. The full list is kept in itemsList.
 * queryUpdated filters that list, pushes the result into the recycler and reports it to the query
 * listener. Taps go to the item listener in no-selection mode, with a debounce, and selection
 * changes go to the selection listener in multiple-selection mode. setItems must run before
 * queryUpdated or selectItems have anything to act on.
 */
package com.fenlevan.scorpionapp.ui.util.views.search

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.fenlevan.recyklerview.GenericRecyclerView
import com.fenlevan.recyklerview.MultipleSelectionGenericRecyclerView
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.melratec.utils.Fadeable
import com.melratec.utils.getColor

class SearchableListView : RelativeLayout, Fadeable {

    internal var recyclerView: GenericRecyclerView? = null
    var itemsList: List<Searchable>? = null

    private var searchableListItemListener: ((Searchable, SearchableListView) -> Unit)? = null
    private var searchableListQueryListener: ((List<Searchable>, SearchableListView) -> Unit)? = null
    private var searchableListSelectionListener: ((List<Searchable>, SearchableListView) -> Unit)? = null

    /**
     * Cleared for 500 ms after each reported tap in no-selection mode, then reset by a posted
     * Handler callback.
     */
    private var canSelect = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    /**
     * Index 0 places the recycler beneath any children already in this layout, filling it in both
     * directions.
     */
    fun createRecyclerView(selectable: Boolean) {
        recyclerView = if (selectable) MultipleSelectionGenericRecyclerView(context)
        else NoSelectionGenericRecyclerView(context)

        recyclerView?.let {
            addView(it, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            it.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * The recycler, its mode, item layout, view holder and background colours are fixed on the
     * first call only; later calls replace itemsList and the shown items and ignore the other
     * arguments.
     */
    fun setItems(items: List<Searchable>, selectable: Boolean,
                 layoutId: Int = R.layout.all_list_item_search, alternateBackgroundColor: Int = getColor(R.color.background_activity),
                 viewHolder: (View) -> SearchableViewHolder = {SearchableViewHolder(it)}){

        itemsList = items
        if (recyclerView == null) {
            createRecyclerView(selectable)

            recyclerView.let {
                when(it) {
                    is MultipleSelectionGenericRecyclerView -> {
                        // The adapter's selection callback receives a list, which is passed
                        // unchanged to the selection listener together with this view.
                        it.setAdapter(layoutId,
                                {view ->
                                    viewHolder(view)
                                },
                                {searchable ->
                                    searchableListSelectionListener?.invoke(searchable, this)
                                }
                        )
                    }
                    else -> {
                        (it as NoSelectionGenericRecyclerView).setAlternateBackground(Pair(getColor(R.color.md_white_1000), alternateBackgroundColor))
                        (it as NoSelectionGenericRecyclerView).setAdapter(layoutId,
                                {view ->
                                    viewHolder(view)
                                },
                                {searchable ->
                                    // Ignore further taps for 500 ms after a selection
                                    if (canSelect) {
                                        // The listener fires at most once per 500 ms window; taps
                                        // inside the window are dropped, not queued.
                                        searchableListItemListener?.invoke(searchable, this)
                                        canSelect = false
                                        // Handler() binds to the calling thread's Looper, the one
                                        // delivering taps, so canSelect is reset on the same
                                        // thread that reads it.
                                        Handler().postDelayed({
                                            canSelect = true
                                        }, 500)
                                    }
                                }
                        )
                    }
                }
            }

        }

        // Runs on every call, so a later setItems also shows the full list again, replacing any
        // filtered result left by queryUpdated.
        recyclerView!!.setItems(items)
    }

    /**
     * Acts only in multiple-selection mode; with the no-selection recycler, or before any recycler
     * exists, the cast gives null and nothing happens.
     */
    fun selectItems(indexes: List<Int>) {
        val recyclerView = recyclerView as? MultipleSelectionGenericRecyclerView
        recyclerView?.select(indexes.toMutableList())
    }

    /**
     * A null query, or a null itemsList, does nothing. Each query filters the full itemsList, not
     * the previous result, with a case-insensitive substring match: "" matches everything, and
     * "ab" matches "Cab" but not "A b". Every item needs a non-null searchTitle.
     */
    fun queryUpdated(query: String?) {
        query?.let { q ->
            itemsList?.let {
                val result = it.filter { it.searchTitle!!.toLowerCase().contains(q.toLowerCase())}
                recyclerView!!.setItems(result)
                searchableListQueryListener?.invoke(result, this)
            }
        }
    }

    fun setSearchableListItemListener(searchableListItemListener: (Searchable, SearchableListView) -> Unit) {
        this.searchableListItemListener = searchableListItemListener
    }

    fun setSearchableListQueryListener(searchableListQueryListener: (List<Searchable>, SearchableListView) -> Unit) {
        this.searchableListQueryListener = searchableListQueryListener
    }

    fun setSearchableListSelectionListener(searchableListSelectionListener: (List<Searchable>, SearchableListView) -> Unit) {
        this.searchableListSelectionListener = searchableListSelectionListener
    }

}
