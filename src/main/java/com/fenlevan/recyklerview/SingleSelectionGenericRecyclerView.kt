/*
 * Adds single selection to GenericRecyclerView. The selected item and the holder now showing it
 * are kept as shared state. Binding restores the highlight from the item, and clicks move or clear
 * the selection and report the new item or null.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes

class SingleSelectionGenericRecyclerView: GenericRecyclerView {

    /**
     * The holder currently drawn as selected, or null; it is tracked so a click on another row can
     * clear the old highlight.
     */
    internal var selectedHolder: SelectableGenericViewHolder<Any>? = null

    /**
     * The item itself is kept because holders are recycled; selection survives scrolling by
     * comparing each newly bound item with it.
     */
    private var selectedItem: Any? = null

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    fun <T> setAdapter(@LayoutRes itemLayoutId: Int, viewHolder: (View) -> SelectableGenericViewHolder<T>, onSelectionChanged: ((T?) -> Unit)?) {

        setAdapter(GenericRecyclerViewAdapter(itemLayoutId, viewHolder) { genericHolder, i ->

            val holder = genericHolder as SelectableGenericViewHolder<T>

            holder.item = getItem(i)
            // Equality, not identity, decides the match, and nothing is selected while
            // selectedItem is null.
            holder.selected = selectedItem != null && holder.item == selectedItem
            if (holder.selected) selectedHolder = holder as SelectableGenericViewHolder<Any>
            else if (selectedHolder === holder) selectedHolder = null
            holder.view.setOnClickListener {

                // This reads the state from before the toggle below. Example: A is selected and B
                // is clicked, so A is cleared and B is tracked; clicking B again tracks nothing.
                selectedHolder = if (holder.selected) null else {
                    selectedHolder?.selected = false
                    holder as SelectableGenericViewHolder<Any>
                }

                holder.selected = !holder.selected
                // After a deselect this becomes null, so no row matches on the next bind.
                selectedItem = selectedHolder?.item

                onSelectionChanged?.invoke(selectedHolder?.item as T?)
            }
        })
    }
}
