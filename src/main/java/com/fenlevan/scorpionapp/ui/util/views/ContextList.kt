/*
 * Default methods on this interface fill a SearchableListView with Searchable items and route a
 * tapped item back to onItemSelected. Implementers hold listView, layoutId and viewHolderClass.
 * Call setViewHolder before setItems so the layout and holder class are in place, and listView
 * must be non-null by then.
 */
package com.fenlevan.scorpionapp.ui.util.views

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableViewHolder

interface ContextList<in T : Searchable> {
    var listView: SearchableListView?

    var layoutId: Int
    var viewHolderClass: Class<SearchableViewHolder>?

    fun onItemSelected(item: T)

    fun setViewHolder(id: Int, viewHolderClass: Class<SearchableViewHolder>? = null) {
        layoutId = id
        this.viewHolderClass = viewHolderClass
    }

    fun setItems(items: List<T>) {
        if (viewHolderClass != null) {
            // Each holder is built by reflection through the last constructor the class declares,
            // which receives the lambda's argument.
            listView!!.setItems(items, false, layoutId, viewHolder = {
                viewHolderClass!!.constructors.last()
                    .newInstance(it) as SearchableViewHolder
            })
        } else {
            listView!!.setItems(items, false, layoutId)
        }
        // T is erased at runtime, so this cast checks nothing.
        @Suppress("UNCHECKED_CAST")
        listView!!.setSearchableListItemListener { item, _ -> onItemSelected(item as T) }
    }
}
