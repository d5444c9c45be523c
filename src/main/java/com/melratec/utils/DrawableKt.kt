/*
 * Sets the stroke or the fill color of a drawable that must be a GradientDrawable, and returns the
 * same instance for chaining. Any other drawable type fails the cast.
 */
package com.melratec.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat

fun Drawable.withStroke(dp: Int, color : Int) : Drawable = this.let {
    this as GradientDrawable
    setStroke(dp.toPx(), getColor(color))
    this
}

fun Drawable.withColor(color : Int) : Drawable = this.let {
    this as GradientDrawable
    setColor(ContextCompat.getColor(Utils.app.context, color))
    this
}
