/*
 * An interface that lets a view container animate its view in from or out to the sides, top or
 * bottom using the app's slide animation resources. slideIn and slideDown make the view visible
 * before the animation starts. slideOut and slideUp hide the view only when their animation ends.
 * Each method sets isAnimating to true at the start and clears it in onAnimationEnd, so
 * implementers can check it to avoid overlapping slides.
 */
package com.melratec.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

interface Slideable : ViewContainer {

    /**
     * Implementers must provide the storage; it stays true from the call of any slide method until
     * that animation's onAnimationEnd.
     */
    var isAnimating: Boolean

    /**
     * The duration in milliseconds overrides whatever duration the animation resource defines.
     */
    fun slideIn(duration: Int = 500) {
        val view = thisView()
        isAnimating = true
        // The view must be visible before the entering animation starts, or nothing would be drawn
        // while it runs.
        view.setVisible(true)
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.slide_left_in)
        animation.duration = duration.toLong()
        view.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Leaves the view visible during the animation and hides it only at the end.
     */
    fun slideOut(duration: Int = 500) {
        val view: View = thisView()
        isAnimating = true
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.slide_right_out)
        animation.duration = duration.toLong()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation) {
                // Hiding happens here rather than before the animation, so the exit motion stays
                // visible to the end.
                view.setVisible(false)
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        view.startAnimation(animation)
    }

    /**
     * Same flow as slideIn, but with the slide_down resource.
     */
    fun slideDown(duration: Int = 500) {
        val view = thisView()
        isAnimating = true
        view.setVisible(true)
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.slide_down)
        animation.duration = duration.toLong()
        view.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Same flow as slideOut, but with the slide_up resource; the view ends hidden.
     */
    fun slideUp(duration: Int = 500) {
        val view: View = thisView()
        isAnimating = true
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.slide_up)
        animation.duration = duration.toLong()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation) {
                view.setVisible(false)
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        view.startAnimation(animation)
    }
}
