/*
 * Fades a view's alpha in or out with AlphaAnimation. The view is made visible before a fade-in
 * and hidden only when a fade-out ends, so both animations can be seen.
 */
package com.melratec.utils

import android.view.animation.AlphaAnimation
import android.view.animation.Animation

interface Fadeable : ViewContainer {
    fun fadeIn(duration: Int = 300) {
        val fadeInAnim = AlphaAnimation(0.0f, 1.0f)
        fadeInAnim.duration = duration.toLong()
        val view = thisView()
        view.isVisible = true
        view.startAnimation(fadeInAnim)
    }

    fun fadeOut(duration: Int = 300) {
        val fadeInAnim = AlphaAnimation(1.0f, 0.0f)
        fadeInAnim.duration = duration.toLong()
        val view = thisView()
        fadeInAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            // Hiding waits until here; hiding earlier would cut the fade short.
            override fun onAnimationEnd(animation: Animation) {
                view.isVisible = false
            }
        })

        view.startAnimation(fadeInAnim)
    }

    fun toggleVisibility() {
        // Uses the default 300 ms duration in both directions.
        if (thisView().isVisible) fadeOut() else fadeIn()
    }
}
