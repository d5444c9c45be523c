/*
 * Wraps a title and an editable value field, taking the title and the field's hint from XML
 * attributes. setValue and getValue move text into and out of the field.
 */
package com.fenlevan.scorpionapp.ui.reporting

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable

class ReportingInputItem : RelativeLayout, Attributeable {


    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.view_reporting_input_item, this)

        attrs?.let {
            // In this styleable, index 1 holds the title and index 0 the hint.
            findViewById<TextView>(R.id.title).setText(getString(context, it, R.styleable.ReportingInputItem, 1 ))
            findViewById<EditText>(R.id.value).hint = getString(context, it, R.styleable.ReportingInputItem, 0)
        }
    }

    /**
     * A null value leaves the field's current text in place rather than clearing it.
     */
    fun setValue(value: String?){
        if(value != null) findViewById<EditText>(R.id.value).text = SpannableStringBuilder(value as String)
    }

    /**
     * Returns an empty string when the field holds no text.
     */
    fun getValue() = findViewById<EditText>(R.id.value).text.toString()
}
