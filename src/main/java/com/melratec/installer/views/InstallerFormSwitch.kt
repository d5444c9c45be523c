/*
 * Builds a form row with a bold label on the left and a tinted Switch at its end, and exposes the
 * checked state as value and the label as text. Each constructor gives itself a transparent
 * background, puts the label and switch in an inner RelativeLayout of height toPx(40), and adds
 * that row to itself. The two-argument constructor also fills the label from XML attributes.
 */
package com.melratec.installer.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.melratec.installer.R
import com.melratec.utils.getColor
import com.melratec.utils.toPx

class InstallerFormSwitch : RelativeLayout {

    /**
     * Property initializers run before any secondary constructor body, so title and switch already
     * exist when the constructors add them to the row.
     */
    val title: TextView = TextView(context).apply {
        setTextColor(getColor(R.color.md_black_1000))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTypeface(null, Typeface.BOLD)
    }
    val switch: Switch = Switch(context).apply {
        // Tint lists are set only on API 23 (M) and later, so older devices keep the switch's
        // default colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            thumbTintList = ColorStateList.valueOf(getColor(R.color.fleet_red))
            trackTintList = ColorStateList.valueOf(getColor(R.color.text_gray_dark))
        }
    }

    constructor(context: Context) : super(context) {
        background = ColorDrawable(Color.TRANSPARENT)
        val row = RelativeLayout(context).apply {
            setPadding(toPx(10), 0, toPx(10), 0)
            // The inner row is left non-clickable, so it takes no click events itself while the
            // switch still handles its own touches.
            isClickable = false
            // The label spans the whole row and the switch is added after it, so RelativeLayout
            // places and draws the switch over the label's end side.
            addView(title, RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            })
            addView(switch, RelativeLayout.LayoutParams(WRAP_CONTENT, toPx(40)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.CENTER_VERTICAL)
                marginEnd = toPx(10)
            })
        }
        addView(row, LinearLayout.LayoutParams(MATCH_PARENT, toPx(40)))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        background = ColorDrawable(Color.TRANSPARENT)
        val row = RelativeLayout(context).apply {
            setPadding(toPx(10), 0, toPx(10), 0)
            isClickable = false
            addView(title, RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            })
            addView(switch, RelativeLayout.LayoutParams(WRAP_CONTENT, toPx(40)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.CENTER_VERTICAL)
                marginEnd = toPx(10)
            })
        }
        addView(row, LinearLayout.LayoutParams(MATCH_PARENT, toPx(40)))
        // Reads editTextTitle from the InstallerFormEditText styleable, and getString gives null
        // when the attribute is absent, which leaves the label empty. The finally block recycles
        // the TypedArray even if reading throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.InstallerFormEditText, 0, 0).apply {
            try {
                title.text = getString(R.styleable.InstallerFormEditText_editTextTitle)
            } finally {
                recycle()
            }
        }
    }

    /**
     * Builds the same row as the other constructors but does not read the title attribute from
     * XML.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        background = ColorDrawable(Color.TRANSPARENT)
        val row = RelativeLayout(context).apply {
            setPadding(toPx(10), 0, toPx(10), 0)
            isClickable = false
            addView(title, RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            })
            addView(switch, RelativeLayout.LayoutParams(WRAP_CONTENT, toPx(40)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.CENTER_VERTICAL)
                marginEnd = toPx(10)
            })
        }
        addView(row, LinearLayout.LayoutParams(MATCH_PARENT, toPx(40)))
    }

    /**
     * Reads and writes the switch's checked state directly, and assigning a different value
     * notifies any checked-change listener set on switch.
     */
    var value: Boolean
        get() = switch.isChecked
        set(value) {
            switch.isChecked = value
        }

    /**
     * Assigning null clears the label, and reading gives the label's current text as a String.
     */
    var text: String?
        get() = title.text?.toString()
        set(value) {
            title.text = value
        }
}
