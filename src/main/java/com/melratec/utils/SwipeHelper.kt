/*
 * Adds swipe-to-reveal actions to a RecyclerView. An ItemTouchHelper callback slides rows and
 * paints their buttons, while a touch listener and gesture detector route taps to those buttons.
 * The parts share state: swipedPosition marks the open row, buttonsBuffer caches each row's
 * buttons during drawing, and recoverQueue collects rows whose redraw closes them. Building the
 * helper attaches both the listener and the ItemTouchHelper to the list, allowing left swipes only
 * and no dragging.
 */
package com.melratec.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList

/**
 * Swiping a row to the left uncovers the buttons that instantiateUnderlayButton gives for it,
 * each buttonWidth pixels wide, drawn right to left in list order. Tapping one runs it and closes
 * the row; tapping another row closes it too.
 */
abstract class SwipeHelper(
    context: Context,
    private val recyclerView: RecyclerView,
    private val buttonWidth: Int
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Buttons of the open row, taken from buttonsBuffer when a swipe completes; tap detection
     * scans only these.
     */
    private var buttons: MutableList<UnderlayButton> = mutableListOf()
    /**
     * A value of -1 means no row is open, and the touch listener then ignores touches.
     */
    private var swipedPosition = -1
    private var swipeThreshold = 0.5f
    /**
     * Buttons built lazily per position while drawing. The cache is cleared on every completed
     * swipe, so other rows rebuild theirs when next swiped.
     */
    private val buttonsBuffer = mutableMapOf<Int, MutableList<UnderlayButton>>()
    /**
     * Positions waiting for notifyItemChanged, which redraws each row back in place.
     */
    private val recoverQueue = LinkedList<Int>()

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // any stops at the first button whose last drawn area holds the tap, so at most one
            // runs; the open row is then queued and closed.
            if (buttons.any { it.onClick(e.x, e.y) }) {
                recoverQueue.add(swipedPosition)
                swipedPosition = -1
                recoverSwipedItem()
            }
            return true
        }
    })

    init {
        recyclerView.setOnTouchListener { _, event ->
            if (swipedPosition < 0) return@setOnTouchListener false
            val swipedItem = recyclerView.findViewHolderForAdapterPosition(swipedPosition)?.itemView
                ?: return@setOnTouchListener false
            // Touches within the open row's vertical bounds go to the gesture detector; a press
            // anywhere else closes the row.
            if (event.y >= swipedItem.top && event.y <= swipedItem.bottom) {
                gestureDetector.onTouchEvent(event)
            } else if (event.action == MotionEvent.ACTION_DOWN) {
                recoverQueue.add(swipedPosition)
                swipedPosition = -1
                recoverSwipedItem()
            }
            // Returns false, so the list still handles every event, scrolling included.
            false
        }
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    abstract fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder?, underlayButtons: MutableList<UnderlayButton>?)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        // Opening a different row queues the previously open one to close. When no row was open,
        // the -1 queued here is skipped on recovery.
        if (swipedPosition != position) recoverQueue.add(swipedPosition)
        swipedPosition = position
        buttons = buttonsBuffer[position] ?: mutableListOf()
        // Drops the cached buttons of every row, so the next swipe builds fresh ones.
        buttonsBuffer.clear()
        swipeThreshold = 0.5f
        recoverSwipedItem()
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = swipeThreshold

    /**
     * A tenth of the default escape velocity lets a slower fling count as a swipe.
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = 0.1f * defaultValue

    /**
     * Five times the default cap on the velocity the helper calculates.
     */
    override fun getSwipeVelocityThreshold(defaultValue: Float): Float = 5.0f * defaultValue

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val position = viewHolder.adapterPosition
        // A row with no adapter position stores that negative value and returns before super, so
        // the row is neither moved nor drawn.
        if (position < 0) {
            swipedPosition = position
            return
        }
        var translationX = dX
        val itemView = viewHolder.itemView
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            // Builds a row's buttons once per swipe cycle by having the subclass fill an empty
            // list.
            val buffer = buttonsBuffer.getOrPut(position) {
                mutableListOf<UnderlayButton>().also { instantiateUnderlayButton(viewHolder, it) }
            }
            // The row slides only as far as its buttons reach.
            translationX = dX * buffer.size * buttonWidth / itemView.width
            var right = itemView.right.toFloat()
            // For example, at full drag 2 buttons of 200 px on a 1000 px row give translationX =
            // -1000*2*200/1000 = -400, so each slot is 200 px wide.
            val width = -translationX / buffer.size
            for (button in buffer) {
                val left = right - width
                button.onDraw(c, RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat()))
                right = left
            }
        }
        // Passing the scaled translation rather than dX is what moves the row's view.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }

    @Synchronized
    private fun recoverSwipedItem() {
        while (recoverQueue.isNotEmpty()) {
            val position = recoverQueue.poll() ?: continue
            // Drains the queue; negative positions are skipped.
            if (position > -1) recyclerView.adapter?.notifyItemChanged(position)
        }
    }

    /**
     * A coloured button with a white title; it answers taps inside the area it was last drawn in.
     */
    class UnderlayButton(private val text: String, private val color: Int, private val clickListener: () -> Unit) {

        private var clickRegion: RectF? = null

        fun onClick(x: Float, y: Float): Boolean {
            // A button that was never drawn has no region and ignores taps.
            if (clickRegion?.contains(x, y) != true) return false
            clickListener()
            return true
        }

        fun onDraw(c: Canvas, rect: RectF) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = color
            c.drawRect(rect, paint)

            paint.color = Color.WHITE
            paint.textSize = 14.toPx().toFloat()
            val bounds = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)
            // Centres the text; subtracting bounds.left and bounds.bottom corrects for the glyph
            // box's offset from the origin and the baseline.
            val x = rect.width() / 2f - bounds.width() / 2f - bounds.left
            val y = rect.height() / 2f + bounds.height() / 2f - bounds.bottom
            c.drawText(text, rect.left + x, rect.top + y, paint)
            // The region is saved on every draw, so taps match the place where the button last
            // appeared during the swipe.
            clickRegion = rect
        }
    }
}
