/*
 * Builds an adapter whose bind step wires each row's click to expand or collapse that row,
 * collapsing the row recorded as open first. expandedItem is shared by every row's click listener.
 * It holds the holder last opened and is cleared when that holder closes. The toggling relies on
 * the holder's isCollapsed and animate.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes

class ExpandableGenericRecyclerView : GenericRecyclerView {

    var expandedItem: ExpandableGenericViewHolder<*>? = null

    constructor (context: Context) : super(context)
    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun <T : Any> setAdapter(@LayoutRes itemLayoutId: Int, viewHolder: (view: View) -> ExpandableGenericViewHolder<T>) {
        adapter = GenericRecyclerView.GenericRecyclerViewAdapter<T, ExpandableGenericViewHolder<T>>(itemLayoutId, viewHolder, { holder: ExpandableGenericViewHolder<T>, i: Int ->
            holder.item = this.getItem(i)
            holder.view.setOnClickListener {
                // If the recorded row is this holder, it is open, so isCollapsed is false,
                // expandedItem becomes null and animate(false) closes it.
                if (expandedItem == null || expandedItem == holder) { //if no items are expanded or we expand the same item again
                    expandedItem = if (holder.isCollapsed) { //if we press a collapsed item, we save it as new expanded item
                        holder
                    } else null
                    holder.animate(holder.isCollapsed)
                } else {
                    // Another row is recorded as open, so it is collapsed first. The clicked row
                    // is then toggled and recorded just as in the branch above.
                    expandedItem!!.animate(false)

                    expandedItem = if (holder.isCollapsed) {
                        holder
                    } else null
                    holder.animate(holder.isCollapsed)
                }
            }
        })
    }
}
