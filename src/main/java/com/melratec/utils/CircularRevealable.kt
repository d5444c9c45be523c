/*
 * Lets a ViewContainer animate the view from thisView() with a circular reveal from the codetail
 * ViewAnimationUtils, eased by AccelerateDecelerateInterpolator over the given duration.
 */
package com.melratec.utils

import android.animation.Animator
import android.view.animation.AccelerateDecelerateInterpolator
import io.codetail.animation.ViewAnimationUtils

interface CircularRevealable: ViewContainer {

    /**
     * Reveals a View circularly, given a center and a radius (both in pixels).
     */
    fun reveal(cx: Int, cy: Int, initialRadius: Float, finalRadius: Float, duration: Long) {

        // Create new animator
        val view = thisView()
        val anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, finalRadius)
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = duration

        // Set animator's listener
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // The view is made visible when the animation starts, so a growing reveal is seen
                // from its first frame.
                view.visible = true
            }

            override fun onAnimationEnd(animator: Animator) {
                // A shrinking reveal that ends at exactly 0f hides the view once it finishes. Any
                // other final radius leaves it shown, for example a reveal from 0f to 300f.
                if(finalRadius == 0f)
                    view.visible = false
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })

        anim.start()
    }

}
