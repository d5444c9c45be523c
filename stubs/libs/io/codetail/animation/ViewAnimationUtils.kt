// A small stand-in for the CircularReveal library, which is not served: it hands on to the platform's circular reveal.
package io.codetail.animation

import android.animation.Animator
import android.view.View

object ViewAnimationUtils {

    @JvmStatic
    fun createCircularReveal(view: View, centerX: Int, centerY: Int, startRadius: Float, endRadius: Float): Animator =
        android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius)
}
