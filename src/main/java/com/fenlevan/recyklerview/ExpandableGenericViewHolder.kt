/*
 * Expands or collapses a row by changing the height of an optional child view between minHeight
 * and maxHeight, and reports each change through onCollapse. The child's visibility is the state:
 * GONE means collapsed, and a null expandableView counts as not collapsed. expandableView,
 * minHeight and maxHeight must be set before animate is called. Without a view, animate only
 * prints a stack trace.
 */
package com.fenlevan.recyklerview

import android.animation.ValueAnimator
import android.view.View

abstract class ExpandableGenericViewHolder<T : Any>(view: View) : GenericViewHolder<T>(view) {
    override val view = view
    var maxHeight = 0
    var minHeight = 0
    var expandableView: View? = null

    fun animate(expand: Boolean, duration: Int = 500) {
        if (expandableView == null) {
            Exception("No expandableView set on the ExpandableGenericViewHolder").printStackTrace()
            return
        }
        val expandableView = expandableView as View
        // A zero duration applies the final height and visibility immediately, with no animator.
        if (duration == 0) {
            expandableView.layoutParams.height = if (expand) maxHeight else minHeight
            if (!expand) {
                expandableView.visibility = View.GONE
            } else {
                expandableView.visibility = View.VISIBLE
            }
            expandableView.requestLayout()
            onCollapse(!expand)
        } else {
            val newHeight = if (expand) maxHeight else minHeight
            val currentHeight = expandableView.height
            // onCollapse runs before the animator starts and before visibility changes, so
            // isCollapsed still reports the old state inside it.
            onCollapse(!expand)
            val valueAnimator = ValueAnimator.ofInt(currentHeight, newHeight)
            valueAnimator.duration = duration.toLong()
            // Reads the current expandableView on every frame
            valueAnimator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                // When expanding, the view is shown on a frame whose value equals the starting
                // height; for example, 0 to 300 px shows it at 0.
                if (value == currentHeight && expand) {
                    this.expandableView!!.visibility = View.VISIBLE
                }
                // When collapsing, the view stays visible until the value reaches the target
                // height and is hidden only then.
                if (value == newHeight && !expand) {
                    this.expandableView!!.visibility = View.GONE
                }
                this.expandableView!!.layoutParams.height = value
                this.expandableView!!.requestLayout()
            }
            valueAnimator.start()
        }
    }

    val isCollapsed: Boolean
        get() = expandableView?.let { it.visibility == View.GONE } ?: false

    abstract fun onCollapse(collapsed: Boolean)
}
