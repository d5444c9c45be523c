/*
 * Builds a settings row that shows read-only text in its content area. It uses the same typeface,
 * color and size as the edit text row, but without end alignment. Callers set the shown text
 * through the label property.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.fenlevan.scorpionapp.ui.util.extensions.FleetTypeFace
import com.melratec.utils.getColor
import com.melratec.utils.getDimen

class SettingsLabelRow: SettingsRow, Attributeable {

    /**
     * The label is created at construction with no text and stays empty until a caller sets
     * label.text.
     */
    val label = TextView(context)

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?=null) {
        val layout = findViewById<RelativeLayout>(R.id.contentView)
        label.run {
            typeface = FleetTypeFace.regular
            setTextColor(getColor(R.color.text_gray_dark))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.text_normal))
        }

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply{
            addRule(RelativeLayout.CENTER_VERTICAL)
        }

        // Gravity centers the text inside the label, while the CENTER_VERTICAL rule centers the
        // label itself in the content area.
        label.gravity = Gravity.CENTER_VERTICAL
        label.layoutParams = params

        layout.addView(label)
    }
}
