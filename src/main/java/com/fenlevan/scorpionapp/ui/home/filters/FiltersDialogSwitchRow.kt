/*
 * A row view made of a title, an optional subtitle and a switch, used for the status toggles in
 * the filters dialog. Each constructor inflates the row layout into the view itself. When XML
 * attributes are supplied, it also reads the title and subtitle from the SettingsRow styleable.
 */
package com.fenlevan.scorpionapp.ui.home.filters

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.setVisible

import kotlinx.android.synthetic.main.home_filters_switch_row.view.*

open class FiltersDialogSwitchRow : RelativeLayout, Attributeable {

    // Delegates to the inner switch, so the row keeps no checked state of its own.
    var isChecked: Boolean
        get() = rowSwitch.isChecked
        set(checked) {
            rowSwitch.isChecked = checked
        }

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
        inflate(context, R.layout.home_filters_switch_row, this)

        if (attrs != null) {
            // SettingsRow attribute indices: 3 is the title, 2 the subtitle
            title.text = getString(context, attrs, R.styleable.SettingsRow, 3)

            val subtitleString = getString(context, attrs, R.styleable.SettingsRow, 2)
            // A null or empty subtitle hides the subtitle view, leaving only the title visible.
            subtitle.setVisible(!subtitleString.isNullOrEmpty())
            subtitle.text = subtitleString
        }
    }
}
