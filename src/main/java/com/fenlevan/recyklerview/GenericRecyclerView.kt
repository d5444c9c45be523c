/*
 * A RecyclerView that installs its own LinearLayoutManager, calls a listener when a downward
 * scroll nears the end, and can stripe its rows. The nested adapter keeps its own list and
 * inflates one layout per holder. Once attached to a GenericRecyclerView, it reads that view's
 * alternateBackground on every bind, so the stripes follow row positions. setItems and addItems on
 * the view reach the adapter through unchecked casts, so a GenericRecyclerViewAdapter must be set
 * before they are called.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list whose adapter is a GenericRecyclerViewAdapter. The subclasses decide what binding
 * an item does.
 */
open class GenericRecyclerView : RecyclerView {

    /**
     * Background colours of the even and the odd rows, or null to leave the rows' own background.
     */
    internal var alternateBackground: Pair<Int, Int>? = null
    private var onScrollWillEndListener: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        layoutManager = LinearLayoutManager(context)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Skipped when the layout manager is not linear. With 20 items the listener fires
                // once lastVisible reaches 15; with 3 items any downward scroll fires it.
                val lastVisible = (layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
                // Called on every downward scroll that shows one of the last rows.
                if (dy > 0 && lastVisible >= (adapter?.itemCount ?: 0) - SCROLL_WILL_END_ROWS) {
                    onScrollWillEndListener?.invoke()
                }
            }
        })
    }

    fun setAlternateBackground(colors: Pair<Int, Int>) {
        alternateBackground = colors
        // Rebinds every row so that the new colours show at once.
        adapter?.notifyDataSetChanged()
    }

    fun setOnScrollWillEndListener(listener: () -> Unit) {
        onScrollWillEndListener = listener
    }

    /**
     * With no adapter or an adapter of another class, the cast throws.
     */
    fun <T> setItems(items: List<T>) {
        (adapter as GenericRecyclerViewAdapter<T, *>).setItems(items)
    }

    fun <T> addItems(items: List<T>) {
        (adapter as GenericRecyclerViewAdapter<T, *>).addItems(items)
    }

    /**
     * Inflates itemLayoutId for each holder and leaves the binding of an item to onBind, which runs
     * with the adapter as receiver.
     */
    open class GenericRecyclerViewAdapter<T, VH : GenericViewHolder<T>>(
            @LayoutRes private val itemLayoutId: Int,
            private val viewHolder: (View) -> VH,
            private val onBind: GenericRecyclerViewAdapter<T, VH>.(VH, Int) -> Unit
    ) : RecyclerView.Adapter<VH>() {

        var items: List<T> = listOf()
            private set

        /**
         * Null until attached, and null when attached to a plain RecyclerView, in which case the
         * rows are never striped.
         */
        private var recyclerView: GenericRecyclerView? = null

        fun getItem(position: Int): T = items[position]

        fun setItems(items: List<T>) {
            // toList makes a new list, so later changes to the caller's list don't show up here.
            this.items = items.toList()
            notifyDataSetChanged()
        }

        fun addItems(items: List<T>) {
            val start = this.items.size
            // Adding 5 items to 10 gives a 15-item list and an insert of 5 at position 10.
            this.items = this.items + items
            notifyItemRangeInserted(start, items.size)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
                viewHolder(LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            // Position 0 takes the first colour, position 1 the second, and so on.
            recyclerView?.alternateBackground?.let {
                holder.itemView.setBackgroundColor(if (position % 2 == 0) it.first else it.second)
            }
            // Runs after the stripe is set, so onBind may set its own background over it.
            onBind(holder, position)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            this.recyclerView = recyclerView as? GenericRecyclerView
        }
    }

    companion object {
        private const val SCROLL_WILL_END_ROWS = 5
    }
}
