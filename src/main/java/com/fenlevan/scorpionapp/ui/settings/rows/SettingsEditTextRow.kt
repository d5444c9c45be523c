/*
 * Builds a settings row with an editable text field in its content area, styled with the app's
 * regular typeface and gray text and hint colors, and centered vertically. The text property reads
 * and replaces the field's contents, so callers need not touch editText directly.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.fenlevan.scorpionapp.ui.util.extensions.FleetTypeFace
import com.melratec.utils.getColor
import com.melratec.utils.getDimen

class SettingsEditTextRow: SettingsRow, Attributeable {

    val editText = EditText(context)

    var text: String
        get() = editText.text.toString()
        set(value) {
            editText.setText(value)
        }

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
        editText.run {
            typeface = FleetTypeFace.regular
            setTextColor(getColor(R.color.text_gray_dark))
            setHintTextColor(getColor(R.color.text_gray_light))
            // The unit is pixels, so the value from getDimen is applied as is, with no further
            // scaling.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.text_normal))
            // The text sits at the end edge, which is the right side in left-to-right layouts.
            textAlignment = View.TEXT_ALIGNMENT_TEXT_END
        }

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply{
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        editText.gravity = Gravity.CENTER_VERTICAL
        editText.layoutParams = params

        layout.addView(editText)
    }
}
