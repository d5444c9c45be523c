/*
 * Extends the settings row with a SwitchCompat in contentView and a spinner that is added only
 * when first needed. The switch's own listener forwards changes to a single Kotlin callback.
 * setValue raises ignoreChange around its write, so a change made from code is filtered out, and
 * the value property's setter goes through setValue. showLoading swaps the switch for the spinner.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import com.melratec.utils.toPx

/**
 * A settings row with a switch. Only a tap on the switch reaches the listener: setting value from
 * code does not.
 */
open class SettingsSwitchRow : SettingsRow {

    val rowSwitch = SwitchCompat(context)

    /**
     * Holds only one callback; each call to setOnCheckedChangeListener replaces the previous one.
     */
    private var onCheckedChangeListener: ((Boolean) -> Unit)? = null

    /**
     * True only while setValue writes the switch. CompoundButton calls its listener synchronously
     * inside the isChecked setter, so the flag is still set when switchListener runs.
     */
    private var ignoreChange = false

    private val switchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        if (!ignoreChange) onCheckedChangeListener?.invoke(isChecked)
    }

    var value: Boolean
        get() = rowSwitch.isChecked
        /**
         * On the JVM the property setter would also be named setValue(Boolean) and clash with the
         * function below, so it is renamed.
         */
        @JvmName("assignValue") set(value) {
            setValue(value)
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        rowSwitch.layoutParams = params
        rowSwitch.setOnCheckedChangeListener(switchListener)
        findViewById<RelativeLayout>(com.fenlevan.scorpionapp.R.id.contentView).addView(rowSwitch)
    }

    fun setValue(value: Boolean) {
        ignoreChange = true
        // If the switch already holds this value, CompoundButton does not call the listener at
        // all.
        rowSwitch.isChecked = value
        ignoreChange = false
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        onCheckedChangeListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Enabling the row does not reach the switch, so without this line a disabled row would
        // keep a clickable switch.
        rowSwitch.isEnabled = enabled
    }

    /**
     * The switch itself, for screens that set its state and listener directly.
     */
    val switch: SwitchCompat
        get() = rowSwitch

    /**
     * Created and added to contentView on first access, so a row that never shows loading has no
     * spinner.
     */
    private val progressBar by lazy {
        ProgressBar(context).also {
            it.layoutParams = RelativeLayout.LayoutParams(24.toPx(), 24.toPx()).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            findViewById<RelativeLayout>(com.fenlevan.scorpionapp.R.id.contentView).addView(it)
        }
    }

    /**
     * While shown, a spinner takes the switch's place.
     */
    fun showLoading(show: Boolean = true) {
        // Even showLoading(false) creates the spinner on first use, and then hides it.
        rowSwitch.visibility = if (show) GONE else VISIBLE
        progressBar.visibility = if (show) VISIBLE else GONE
    }
}
