/*
 * Builds a tappable form row: a bold 14sp title stretched across the row, with an arrow image
 * pinned to its end, both inside a padded inner layout that this transparent view holds at 40dp
 * tall. The title view is a property that is created before the init block runs. This lets the
 * init block place it, and lets the XML constructor fill it from the editTextTitle attribute of
 * the InstallerFormEditText styleable. The text property reads and writes that same title view, so
 * no separate copy of the text is kept.
 */
package com.melratec.installer.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melratec.installer.R
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.toPx

class InstallerFormOpenButton : RelativeLayout {
    constructor(context: Context) : super(context)
    /**
     * Property initializers run before this body, so title already exists when the attribute is
     * applied; a missing attribute leaves the title empty, and the TypedArray is recycled even if
     * reading fails.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.InstallerFormEditText, 0, 0)
        try {
            title.text = array.getString(R.styleable.InstallerFormEditText_editTextTitle)
        } finally {
            array.recycle()
        }
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    val title = TextView(context).apply {
        setTextColor(getColor(R.color.md_black_1000))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTypeface(null, Typeface.BOLD)
    }

    init {
        background = ColorDrawable(Color.TRANSPARENT)

        val btn = RelativeLayout(context)
        btn.setPadding(10.toPx(), 0, 10.toPx(), 0)
        // The inner layout stays non-clickable so it does not consume taps, which can then reach
        // this view's own click handling.
        btn.isClickable = false
        btn.addView(
            title,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        )

        val arrow = ImageView(btn.context).apply {
            setImageDrawable(getDrawable(R.drawable.arrow))
        }
        btn.addView(
            arrow,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 20.toPx()).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.CENTER_VERTICAL)
                marginEnd = 10.toPx()
            }
        )

        addView(btn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40.toPx()))
    }

    var text: String?
        get() = title.text?.toString()
        set(value) {
            title.text = value
        }
}
