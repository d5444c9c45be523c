/*
 * Builds a LinearLayout containing the given views in list order, plus a helper that makes it
 * vertical.
 */
package com.melratec.utils

import android.content.Context
import android.view.View
import android.widget.LinearLayout

fun LinearLayout(activity: Context, subViews: List<View>): LinearLayout {
    val layout = LinearLayout(activity)
    // Inserting each view at index 0 while walking the list in reverse leaves the children in the
    // list's original order.
    subViews.reversed().forEach{
        layout.addView(it, 0)
    }
    return layout
}

fun LinearLayout.setVerticalOrientation() {
    orientation = LinearLayout.VERTICAL
}
