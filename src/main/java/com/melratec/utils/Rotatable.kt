package com.melratec.utils

import android.view.animation.Animation
import android.view.animation.RotateAnimation

/**
 * Interface to define a class that can be rotated
 */
interface Rotatable : ViewContainer {

    /**
     * Rotate the UI element of the class
     *
     * @param from          initial degrees
     * @param to            finals degrees
     * @param duration      duration in miliseconds
     * @param infinite      repeat the rotation indefinitely
     */
    fun rotate(from: Float, to: Float, duration: Int = 300, infinite: Boolean = false) {
        val view = thisView()
        // Pivot is the centre of the view, half its own width and height.
        val animation: Animation = RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = duration.toLong()
        // Keeps the view at the final angle after the animation instead of snapping back.
        animation.fillAfter = true
        if (infinite) {
            animation.repeatCount = Animation.INFINITE
        }

        view.startAnimation(animation)
    }

    /**
     * Stop all animations of the class
     */
    fun stopRotating() {
        // Also drops the angle held by fillAfter, so the view returns to its unrotated pose.
        thisView().clearAnimation()
    }
}
