/*
 * Shows a bold, all-caps 18sp section heading on a transparent background, with its text coming
 * from the titleText attribute in XML or from the text property. The title view is built before
 * the init block, which wraps it in a vertical layout, adds that layout here and then stretches it
 * horizontally.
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
import com.melratec.utils.setFillHorizontal

class InstallerFormSectionTitle : RelativeLayout {
    constructor(context: Context) : super(context)
    /**
     * Runs after the title property is built, so the attribute can be written straight into it;
     * the TypedArray is recycled even if reading fails.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.InstallerFormSectionTitle, 0, 0)
        try {
            title.text = array.getString(R.styleable.InstallerFormSectionTitle_titleText)
        } finally {
            array.recycle()
        }
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    val title = TextView(context).apply {
        setTextColor(getColor(R.color.md_black_1000))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        setTypeface(null, Typeface.BOLD)
        isAllCaps = true
    }
    var text: String?
        get() = title.text?.toString()
        set(value) {
            title.text = value
        }

    init {
        background = ColorDrawable(Color.TRANSPARENT)

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        layout.addView(title)
        addView(layout)
        layout.setFillHorizontal()
    }
}
