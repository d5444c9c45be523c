package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.setVisible

/**
 * A settings row: title, optional subtitle and arrow, a contentView on the end side where
 * subclasses add their control, and a subContainer below for extra content.
 */
open class SettingsRow : RelativeLayout, Attributeable {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.settings_row, this)

        // SettingsRow attribute indices: 0 shows the arrow, 1 the divider, 2 is the subtitle, 3
        // the title
        val subtitleString = attrs?.let { getString(context, it, R.styleable.SettingsRow, 2) }
        findViewById<TextView>(R.id.title).text = attrs?.let { getString(context, it, R.styleable.SettingsRow, 3) }
        findViewById<TextView>(R.id.subtitle).text = subtitleString
        findViewById<TextView>(R.id.subtitle).setVisible(!subtitleString.isNullOrEmpty())
        findViewById<ImageView>(R.id.arrow).setVisible(attrs?.let { getBoolean(context, it, R.styleable.SettingsRow, 0) } ?: false)
        findViewById<ImageView>(R.id.divider).setVisible(attrs?.let { getBoolean(context, it, R.styleable.SettingsRow, 1) } ?: true)
    }

    var title: String
        get() = findViewById<TextView>(R.id.title).text.toString()
        set(value) {
            findViewById<TextView>(R.id.title).text = value
        }

    /**
     * An empty subtitle is hidden, as in the XML.
     */
    var subtitle: String
        get() = findViewById<TextView>(R.id.subtitle).text.toString()
        set(value) {
            findViewById<TextView>(R.id.subtitle).text = value
            findViewById<TextView>(R.id.subtitle).setVisible(value.isNotEmpty())
        }

    var arrowVisible: Boolean
        get() = findViewById<ImageView>(R.id.arrow).visibility == VISIBLE
        set(value) {
            findViewById<ImageView>(R.id.arrow).setVisible(value)
        }
}
