/*
 * Builds a form heading from a bold 14sp label and a larger red asterisk that marks a required
 * field, placed side by side in a horizontal LinearLayout. Callers set text for the label and
 * toggle showRequired to show or hide the asterisk. Every constructor builds the same row, and
 * none of them reads XML attributes.
 */
package com.melratec.installer.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.melratec.installer.R
import com.melratec.utils.getColor
import com.melratec.utils.isVisible
import com.melratec.utils.setFillHorizontal
import com.melratec.utils.setVisible

class InstallerFormTitleTextView : RelativeLayout {

    val title: TextView = TextView(context).apply {
        setTextColor(getColor(R.color.md_black_1000))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTypeface(null, Typeface.BOLD)
    }

    /**
     * The asterisk starts visible, so a new heading shows it until showRequired is set to false.
     */
    val required: TextView = TextView(context).apply {
        text = "*"
        setTextColor(getColor(R.color.fleet_red))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        setTypeface(null, Typeface.BOLD)
    }

    constructor(context: Context) : super(context) {
        background = ColorDrawable(Color.TRANSPARENT)
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // A horizontal LinearLayout gives both children wrap-content params, so the asterisk
            // sits right after the label's text rather than at the row's end.
            addView(title)
            addView(required)
        }
        addView(row)
        // Called after addView, when the row already holds the default layout params that this
        // parent generated for it.
        row.setFillHorizontal()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        background = ColorDrawable(Color.TRANSPARENT)
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(title)
            addView(required)
        }
        addView(row)
        row.setFillHorizontal()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        background = ColorDrawable(Color.TRANSPARENT)
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(title)
            addView(required)
        }
        addView(row)
        row.setFillHorizontal()
    }

    var text: String?
        get() = title.text?.toString()
        set(value) {
            title.text = value
        }

    /**
     * Delegates to the isVisible and setVisible helpers on the asterisk view.
     */
    var showRequired: Boolean
        get() = required.isVisible
        set(value) {
            required.setVisible(value)
        }
}
