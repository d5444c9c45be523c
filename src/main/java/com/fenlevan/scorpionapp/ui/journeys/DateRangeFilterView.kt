/*
 * Shows three filter buttons (last seven days, last thirty days and a custom range) and reports
 * the chosen span to a listener as a DateRange. Construction inflates the layout, highlights
 * thirty days and wires the clicks. Each selection, by click or by index, restyles all buttons and
 * then computes or requests the range.
 */
package com.fenlevan.scorpionapp.ui.journeys

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.util.CallbackFragment
import com.melratec.utils.DateRange
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.getTimestamp
import com.melratec.utils.timestampAddDays
import java.util.Date

/**
 * View allowing selection of date range filter
 */
class DateRangeFilterView : RelativeLayout
{

    // The order sets what select(index) means: 0 is seven days, 1 is thirty days and 2 is the
    // custom range. The list is resolved on first use, which is after inflation in init.
    val buttons: List<TextView> by lazy {
        listOf(findViewById(R.id.sevenDays),
                findViewById(R.id.thirtyDays),
                findViewById(R.id.range))
    }
    // This is null until setOnRangeSelected is called, so earlier selections only change styling.
    private var onRangeSelected: ((DateRange) -> Unit)? = null

    /**
     * Constructors
     */
    constructor(context: Context) : super(context)
    {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        init(context, attrs)
    }

    /**
     * Inflates the view
     */
    private fun init(context: Context,
                     attrs: AttributeSet?)
    {
        inflate(context, R.layout.view_date_range_filter, this)

        val thirtyDays: TextView = findViewById(R.id.thirtyDays)
        // This runs before any caller can set a listener, so it highlights thirty days without
        // reporting a range.
        this.select(thirtyDays)

        for (button in buttons)
        {
            button.setOnClickListener {
                this.select(button)
            }
        }
    }

    fun setOnRangeSelected(listener: (DateRange) -> Unit)
    {
        this.onRangeSelected = listener
    }

    fun select(index: Int)
    {
        // An index outside 0 to 2 throws from the list lookup.
        this.select(buttons[index])
    }

    /**
     * Selects the range and applies styling
     */
    private fun select(item: TextView)
    {
        // Update button styling
        for (button in buttons)
        {
            // Only the button passed in gets white text on the filled red background, and the
            // others revert to gray.
            val color = if (item == button) R.color.md_white_1000 else R.color.theme_text_gray_dark
            val background = if (item == button) R.drawable.bg_bordered_square_red_filled else R.drawable.bg_bordered_square

            button.setTextColor(color.getColor())
            button.background = background.getDrawable()
        }

        // Grab current time
        val currentTime = getTimestamp(Date())

        // Start differs depending on which button
        if (item == findViewById<TextView>(R.id.sevenDays))
        {
            // The range ends at the current timestamp and starts seven days earlier.
            onRangeSelected?.invoke(DateRange(currentTime.timestampAddDays(-7), currentTime))
        }
        else if (item == findViewById<TextView>(R.id.thirtyDays))
        {
            onRangeSelected?.invoke(DateRange(currentTime.timestampAddDays(-30), currentTime))
        }
        else if (item == findViewById<TextView>(R.id.range))
        {
            // The custom choice reports only after DateRangeActivity returns, and a null result
            // intent reports nothing.
            CallbackFragment(DateRangeActivity::class.java, emptyArray()) { _, intent ->
                if (intent != null)
                {
                    val start = intent.getLongExtra("start", 0)
                    val end = intent.getLongExtra("end", 0)

                    // Missing extras read as 0, and integer division by 1000 drops the remainder,
                    // so 1999 becomes 1.
                    onRangeSelected?.invoke(DateRange(start / 1000, end / 1000))
                }
            }
        }
    }

}
