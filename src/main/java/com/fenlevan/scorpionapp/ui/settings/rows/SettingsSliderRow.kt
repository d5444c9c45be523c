/*
 * Extends the settings row with a SeekBar placed in the row's subContainer, set up by whichever
 * constructor runs. Enabling or disabling the row is passed on to the slider.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar

/**
 * A settings row with a slider of 16 steps (0 to 15) across the row under its title.
 */
class SettingsSliderRow : SettingsRow {

    /**
     * Created during property initialisation, after the superclass constructor but before any
     * constructor body calls init, so it already exists when init adds it.
     */
    val slider = SeekBar(context)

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
        slider.max = 15
        slider.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<RelativeLayout>(com.fenlevan.scorpionapp.R.id.subContainer).addView(slider)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The slider is a separate child view, and enabling the row does not reach it, so without
        // this line a disabled row would keep a working slider.
        slider.isEnabled = enabled
    }
}
