/*
 * Compound row that inflates a title, subtitle and switch layout into itself. It relays the
 * switch's checked changes to one Kotlin listener, together with the row. Title and subtitle come
 * from ModesSwitchCellView attributes only when an AttributeSet is given, so the context-only
 * constructor leaves the layout's own text.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable

class ModesSwitchCellView : RelativeLayout, Attributeable {
    private var onCheckedChangeListener: ((ModesSwitchCellView, Boolean) -> Unit)? = null
    /**
     * Kept as a field so setValue can detach and reattach this same instance. It reads
     * onCheckedChangeListener on each change, so a listener set later still gets events.
     */
    private val onCheckedSwitchListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            onCheckedChangeListener?.invoke(this@ModesSwitchCellView, isChecked)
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
        inflate(context, R.layout.home_modes_switch_cell, this)

        if (attrs != null) {
            // Styleable index 1 fills the title and index 0 fills the subtitle.
            findViewById<TextView>(R.id.title).text = getString(context, attrs, R.styleable.ModesSwitchCellView, 1)
            findViewById<TextView>(R.id.subtitle).text = getString(context, attrs, R.styleable.ModesSwitchCellView, 0)
        }

        findViewById<Switch>(R.id.cellSwitch).setOnCheckedChangeListener(onCheckedSwitchListener)
    }

    /**
     * Replaces any earlier listener. Changes made through setValue never reach it.
     */
    fun setOnCheckedChangeListener(listener: ((ModesSwitchCellView, Boolean) -> Unit)) {
        onCheckedChangeListener = listener
    }

    fun setValue(value: Boolean) {
        // Detach the listener so setting the value programmatically does not notify it
        findViewById<Switch>(R.id.cellSwitch).setOnCheckedChangeListener(null)
        findViewById<Switch>(R.id.cellSwitch).isChecked = value
        findViewById<Switch>(R.id.cellSwitch).setOnCheckedChangeListener(onCheckedSwitchListener)
    }

    fun setSwitchEnabled(value: Boolean) {
        findViewById<Switch>(R.id.cellSwitch).isEnabled = value
    }
}
