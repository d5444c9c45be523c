/*
 * Keeps a selection list shared across rows and builds an adapter that marks each bound row
 * selected when its item is in that list. Clicking a row toggles its item in selectedItems, flips
 * the holder's flag and passes the list to onSelectionChanged. select adds items by adapter
 * position and rebinds all rows. Items are matched with equals through contains and remove.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.annotation.LayoutRes

class MultipleSelectionGenericRecyclerView : GenericRecyclerView {

    internal val selectedItems = mutableListOf<Any>()

    constructor (context: Context) : super(context)
    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun <T : Any> setAdapter(
            @LayoutRes itemLayoutId: Int,
            viewHolder: (view: View) -> SelectableGenericViewHolder<T>,
            onSelectionChanged: ((items: List<T>) -> Unit)?
    ) {
        adapter = GenericRecyclerView.GenericRecyclerViewAdapter<T, SelectableGenericViewHolder<T>>(itemLayoutId, viewHolder, { holder: SelectableGenericViewHolder<T>, i: Int ->
            Log.e("ERROR", "Binding ${holder.item}")
            val item = this.getItem(i)
            holder.item = item
            // The flag is recomputed from selectedItems at every bind, so a recycled holder does
            // not keep its previous item's state.
            holder.selected = selectedItems.contains(item)
            holder.selectionChanged(holder.selected)
            holder.view.setOnClickListener {
                val clicked = holder.item!!

                if (holder.selected) {
                    selectedItems.remove(clicked)
                } else {
                    selectedItems.add(clicked)
                }
                holder.selected = !holder.selected
                // The callback receives the live selectedItems list itself, not a snapshot.
                if (onSelectionChanged != null) onSelectionChanged(selectedItems as List<T>)
            }
        })
    }

    fun select(indexes: MutableList<Int>) {
        // Indexes are positions in the adapter's items. An item that is already selected is not
        // added twice.
        indexes.forEach {
            (adapter as GenericRecyclerView.GenericRecyclerViewAdapter<Any, GenericViewHolder<Any>>).items[it].let { item -> if (!selectedItems.contains(item)) selectedItems.add(item) }
        }
        // Rebinding every row lets the bind step refresh each holder's selected flag.
        adapter?.notifyDataSetChanged()
    }
}
