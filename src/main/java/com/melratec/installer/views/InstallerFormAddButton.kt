/*
 * Builds a 40dp tall row that acts as a form button. It has a status icon at the start, a bold
 * title next to it and an arrow at the end, on a transparent background. The title can come from
 * the editTextTitle attribute in XML or from the text property. setChecked swaps the icon between
 * its added and missing drawables.
 */
package com.melratec.installer.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melratec.installer.R
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.toPx

class InstallerFormAddButton : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        // Reads the title from the InstallerFormEditText styleable. The property initializers and
        // the init block have already run by this point, so title exists. Calling recycle in
        // finally releases the TypedArray even if reading fails.
        context.theme.obtainStyledAttributes(attrs, R.styleable.InstallerFormEditText, 0, 0).apply {
            try {
                title.text = getString(R.styleable.InstallerFormEditText_editTextTitle)
            } finally {
                recycle()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val title = TextView(context).apply {
        setTextColor(getColor(R.color.md_black_1000))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTypeface(null, Typeface.BOLD)
    }
    val checkmark = ImageView(context)

    var text: String?
        get() = title.text?.toString()
        set(value) { title.text = value }

    init {
        background = ColorDrawable(Color.TRANSPARENT)

        val layout = RelativeLayout(context).apply {
            // Not clickable, so this inner layout does not consume touches on the row and they
            // reach the outer view.
            isClickable = false

            addView(title, LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                addRule(CENTER_VERTICAL)
                // The 35dp start margin clears the 25dp checkmark that sits at the parent's start,
                // which leaves about 10dp of gap.
                marginStart = 35.toPx()
            })

            checkmark.apply {
                setImageDrawable(getDrawable(R.drawable.install_missing))
            }
            addView(checkmark, LayoutParams(25.toPx(), 25.toPx()).apply {
                addRule(ALIGN_PARENT_START)
                addRule(CENTER_VERTICAL)
            })

            val arrow = ImageView(context).apply {
                setImageDrawable(getDrawable(R.drawable.arrow))
            }
            addView(arrow, LayoutParams(WRAP_CONTENT, 20.toPx()).apply {
                addRule(ALIGN_PARENT_END)
                addRule(CENTER_VERTICAL)
                marginEnd = 10.toPx()
            })
        }

        addView(layout, LinearLayout.LayoutParams(MATCH_PARENT, 40.toPx()))
    }

    /**
     * true shows install_added and false shows install_missing, which is also the drawable set in
     * init.
     */
    fun setChecked(option: Boolean) {
        checkmark.setImageDrawable(if (option)
            getDrawable(R.drawable.install_added)
        else
            getDrawable(R.drawable.install_missing))
    }
}
