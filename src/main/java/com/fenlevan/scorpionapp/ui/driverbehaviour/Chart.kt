/*
 * A custom view that draws grouped bars. Each setter copies its list and calls invalidate, so
 * onDraw lays out every bar again from the current colours and values.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Bar chart of groups: each group (a band) draws one bar per series, side by side, with the
 * series' colour and border colour. Heights are relative to the largest value.
 */
class Chart : View {

    /**
     * Indexed by series; a missing entry falls back to grey.
     */
    private var colors: List<Int> = emptyList()
    /**
     * Indexed by series; a missing entry falls back to the bar's fill colour.
     */
    private var borderColors: List<Int> = emptyList()
    private var data: List<List<Float>> = emptyList()
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * Fill and border draw the same rectangle; the border stroke is 2 px wide.
     */
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2f }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setColors(colors: List<Int>) {
        this.colors = colors.toList()
        invalidate()
    }

    fun setBorderColors(colors: List<Int>) {
        this.borderColors = colors.toList()
        invalidate()
    }

    /**
     * One list per group, holding the value of each series in that group.
     */
    fun setChartRawData(data: List<List<Float>>) {
        this.data = data.map { it.toList() }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val max = data.flatten().maxOrNull() ?: 0f
        // Nothing is drawn when there are no groups or no value above zero, which also keeps max
        // from being a zero divisor.
        if (data.isEmpty() || max <= 0f) return

        // For example, a width of 300 with 3 groups gives 100 px per group.
        val groupWidth = width.toFloat() / data.size
        data.forEachIndexed { group, values ->
            if (values.isEmpty()) return@forEachIndexed
            // Bars share the middle 80% of a group, with a 10% margin on each side. For example, 4
            // values in a 100 px group give 20 px bars starting 10 px in.
            val barWidth = groupWidth * 0.8f / values.size
            val groupStart = group * groupWidth + groupWidth * 0.1f
            values.forEachIndexed { series, value ->
                val left = groupStart + series * barWidth
                // Measured from the bottom: value 5 with max 10 on a 200 px view gives top 100,
                // half the height.
                val top = height - height * (value / max)
                fill.color = colors.getOrElse(series) { 0xFF888888.toInt() }
                border.color = borderColors.getOrElse(series) { fill.color }
                canvas.drawRect(left, top, left + barWidth, height.toFloat(), fill)
                canvas.drawRect(left, top, left + barWidth, height.toFloat(), border)
            }
        }
    }
}
