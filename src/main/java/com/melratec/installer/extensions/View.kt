/*
 * Android View helpers for toggling visibility, waiting for the first sized layout, drawing a
 * rounded bordered background, resizing through layout params and detaching from the parent.
 * setHeight and setWidth create LinearLayout params when the view has none, and the fill helpers
 * go through them.
 */
package com.melratec.installer.extensions

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.melratec.utils.toPx

/**
 * false maps to GONE, so the view gives up its space; an INVISIBLE view reads as false.
 */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) { visibility = if (value) View.VISIBLE else View.GONE }

/**
 * The JVM name avoids a clash with the setter that the isVisible property generates.
 */
@JvmName("setVisibleOf")
fun View.setVisible(visible: Boolean) {
    isVisible = visible
}

fun View.setOnViewDrawnListener(listener: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout can run before the view has a size, so this waits until both sides are
            // positive and removes itself first, so the listener runs only once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener()
            }
        }
    })
}

fun View.addBorder(backgroundColor: Int, borderColor: Int) {
    val shape = GradientDrawable()
    shape.setColor(backgroundColor)
    // The 5-unit radius and 1-unit stroke pass through toPx.
    shape.cornerRadius = toPx(5).toFloat()
    shape.setStroke(toPx(1), borderColor)
    background = shape
}

fun View.setFillHorizontal() {
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
}

fun View.setFillParent() {
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
}

fun View.setHeight(height: Int) {
    // Existing params are reused; LinearLayout params are created only when none are set.
    val params = layoutParams ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.height = height
    // The params are assigned back so the view picks up the changed size.
    layoutParams = params
}

fun View.setWidth(width: Int) {
    val params = layoutParams ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.width = width
    layoutParams = params
}

/**
 * Does nothing when the parent is not a ViewGroup.
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
