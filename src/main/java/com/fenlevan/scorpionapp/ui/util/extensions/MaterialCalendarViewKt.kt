package com.fenlevan.scorpionapp.ui.util.extensions

import android.view.ViewGroup
import android.widget.LinearLayout
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.melratec.utils.toPx

/**
 *  Beware - It is dependent on the child layout of the calendar view
 *  If any changes are made to the layout files - please make any necessary changes here
 */
fun MaterialCalendarView.alignTitleLeft() {
    // Child 0 holds the header row: left button, title, then right button at indexes 0 to 2.
    val llAction = this.getChildAt(0) as LinearLayout
    llAction.getChildAt(0).apply {
        (layoutParams as LinearLayout.LayoutParams).apply {
            // Weight 0 stops the button stretching; reassigning the params makes the change take
            // effect.
            weight = 0f;
        }.also { layoutParams = it }
    }

    // The right button ends up sharing the left button's layout params
    llAction.getChildAt(2).apply {
        (layoutParams as LinearLayout.LayoutParams).weight = 0f
        // The object is shared, so later edits to either button's params affect both.
        layoutParams = llAction.getChildAt(0).layoutParams
    }

    llAction.getChildAt(1).apply {
        (LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)).apply {
            // The new params drop any weight, so the title only wraps its text.
            marginStart = 10.toPx()
        }.also { layoutParams = it }
    }
}
