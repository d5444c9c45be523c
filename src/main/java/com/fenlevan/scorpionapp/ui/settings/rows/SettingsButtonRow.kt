/*
 * Builds a settings row with a button in the row's content area. Each constructor runs the shared
 * init after the SettingsRow constructor, so the inherited content view already exists to receive
 * the button.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.toPx

class SettingsButtonRow: SettingsRow, Attributeable {

    /**
     * Property initializers run before the constructor bodies, so the button exists by the time
     * init uses it.
     */
    val button = inflate(context, R.layout.view_square_button, null) as Button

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

        attrs?.let {
            // The button label comes only from XML attributes, so a row built from code alone gets
            // no text here.
            button.text = getString(context, it, R.styleable.SettingsButtonRow, 0)
        }

        val layout = findViewById<RelativeLayout>(R.id.contentView)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 35.toPx()).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }

        button.layoutParams = params

        layout.addView(button)
    }
}
