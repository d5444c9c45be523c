/*
 * Adds a click-only setup to GenericRecyclerView. Each bind stores the item for the position in
 * the holder and replaces the view's click listener, which hands that stored item to the optional
 * callback.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes

class NoSelectionGenericRecyclerView: GenericRecyclerView {
    constructor(context: Context):super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    /**
     * The holder is created by the supplied factory from the inflated item layout; a null listener
     * still installs a click handler that does nothing.
     */
    fun <T> setAdapter(@LayoutRes itemLayoutId: Int, viewHolder: (View) -> GenericViewHolder<T>, onItemClickListener: ((T) -> Unit)?) {
        setAdapter(GenericRecyclerViewAdapter(itemLayoutId, viewHolder) { genericHolder, i ->
            genericHolder.item = getItem(i)
            // The item is read from the holder when the click happens, so a recycled holder always
            // reports its latest bound item.
            genericHolder.view.setOnClickListener { onItemClickListener?.invoke(genericHolder.item!!) }
        })
    }
}
