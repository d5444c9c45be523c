/*
 * Animates a view's height between zero and its measured content height by setting
 * layoutParams.height from a custom Animation, and shows or hides the view at the start or end.
 * The view comes from thisView().
 */
package com.melratec.utils

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

interface Expandable : ViewContainer {
    fun collapse(duration: Int = 500) {
        if (duration == 0) {
            val view = thisView()
            view.layoutParams.height = 0
            view.isVisible = false
            view.requestLayout()
        } else {
            expandTo(0, duration)
        }
    }

    fun expand(duration: Int = 500) {
        val view = thisView()
        // Measures at the parent's exact width with unbounded height to find the full content
        // height. The parent must be a View and must already have a width.
        view.measure(
            View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = view.measuredHeight

        // Zeroes the layout height before animating; expandTo starts from the view's current
        // laid-out height, not from this value.
        view.layoutParams.height = 0
        view.isVisible = true
        expandTo(targetHeight, duration)
    }

    fun isCollapsed(): Boolean {
        return !thisView().isVisible
    }

    fun expandTo(targetSize: Int = 0, duration: Int = 500) {
        val view = thisView()
        val currentSize = view.height

        // A hidden view that is being opened is shown with a 1-pixel height, so it takes part in
        // layout while it grows.
        if (!view.isVisible && targetSize > 0) {
            view.isVisible = true
            view.layoutParams.height = 1
        }

        val valueAnimator = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // Hides the view only on the last frame of a collapse.
                if (interpolatedTime == 1f && targetSize == 0)
                    view.isVisible = false

                // Linear interpolation from start to target: going from 200 to 0 at
                // interpolatedTime 0.25 gives 200 - 50 = 150.
                view.layoutParams.height = currentSize - ((currentSize - targetSize) * interpolatedTime).toInt()
                view.requestLayout()
            }
            override fun willChangeBounds() = true
        }
        valueAnimator.duration = duration.toLong()
        view.parent.let {
            it as View
            it.invalidate()
        }
        view.startAnimation(valueAnimator)
    }
}
