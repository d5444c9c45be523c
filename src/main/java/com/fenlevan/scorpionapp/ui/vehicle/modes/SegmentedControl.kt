/*
 * A horizontal toggle of two TextView segments that share the width equally. A segment's click
 * handler checks isEnabled and ignores taps on the segment already selected, then calls
 * setSelected and the listener. setSelected on its own only records the index and recolours every
 * segment.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.melratec.utils.getColor
import com.melratec.utils.getText

/**
 * Two segments, off (index 0) and on (index 1). Only a tap on a segment reaches the listener;
 * setSelected from code does not.
 */
class SegmentedControl : LinearLayout {

    /**
     * Holds only one callback; each call to setOnValueChangedListener replaces the previous one.
     */
    private var onValueChangedListener: ((Int) -> Unit)? = null

    /**
     * Built during property initialisation, so the segments exist before init adds them as
     * children.
     */
    private val segments = listOf(R.string.home_mode_off, R.string.home_mode_on).map { text ->
        TextView(context).apply {
            this.text = text.getText()
            gravity = Gravity.CENTER
            // setPadding takes raw pixels, so the padding does not scale with screen density.
            setPadding(24, 12, 24, 12)
        }
    }

    var selectedIndex = 0
        private set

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
        orientation = HORIZONTAL
        segments.forEachIndexed { index, segment ->
            addView(segment, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            segment.setOnClickListener {
                // A tap on the current segment, or on a disabled control, does nothing.
                if (isEnabled && index != selectedIndex) {
                    setSelected(index)
                    onValueChangedListener?.invoke(index)
                }
            }
        }
        // Starts on the off segment; the listener is not called.
        setSelected(0)
    }

    /**
     * The index is not range-checked. A value other than 0 or 1 is still stored, and it leaves
     * both segments in the unselected colours.
     */
    fun setSelected(index: Int) {
        selectedIndex = index
        segments.forEachIndexed { i, segment ->
            segment.setBackgroundColor((if (i == index) R.color.fleet_red else R.color.md_white_1000).getColor())
            segment.setTextColor((if (i == index) R.color.md_white_1000 else R.color.fleet_red).getColor())
        }
    }

    fun setOnValueChangedListener(listener: (Int) -> Unit) {
        onValueChangedListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Only the alpha changes here. Taps are blocked by the isEnabled check in each click
        // handler, because the segment views themselves stay enabled.
        alpha = if (enabled) 1f else 0.5f
    }
}
