/*
 * Shows a chart of three series with a toggle button per series. Every constructor runs init,
 * which inflates the layout and caches the buttons. setData stores each series' colors and title
 * on its button, then passes the regrouped values and the colors to the Chart child. setFilter
 * borders a button using the stored colors.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.addBorder

class ChartView : RelativeLayout, Attributeable {

    var whiteColor = 0xFFFFFF
    var colors = mutableListOf(whiteColor, whiteColor, whiteColor)
    var darkColors = mutableListOf(whiteColor, whiteColor, whiteColor)
    var buttons = listOf<Button>()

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
        // Inflation must come first, since the buttons are looked up among the inflated children.
        View.inflate(context, R.layout.view_chart_view, this)
        buttons = listOf(
            findViewById(R.id.button1),
            findViewById(R.id.button2),
            findViewById(R.id.button3)
        )
    }

    fun setData(data: List<ChartViewData>) {
        // Regroups by position: data[i].values[k] goes to chartData[k], so values
        // [1,2],[3,4],[5,6] give [[1,3,5],[2,4,6],[],[],[]]. data needs at least three entries,
        // and each entry at most five values.
        val chartData = MutableList<MutableList<Float>>(5) { mutableListOf() }
        (0..2).forEach { i ->
            data[i].values.forEachIndexed { index, v ->
                chartData[index].add(v.toFloat())
            }
            // The colors are stored before setFilter runs, because setFilter reads them by button
            // index.
            colors[i] = data[i].color
            darkColors[i] = data[i].darkColor
            buttons[i].let {
                setFilter(it, true)
                it.text = data[i].title.toUpperCase()
            }
        }
        findViewById<Chart>(R.id.chart).setColors(colors)
        findViewById<Chart>(R.id.chart).setBorderColors(darkColors)
        findViewById<Chart>(R.id.chart).setChartRawData(chartData)
    }

    fun setFilter(filterButton: Button, active: Boolean) {
        // When active is true, filterButton must be one of the three cached buttons so that the
        // index is valid for colors.
        val index = buttons.indexOf(filterButton)
        if (active) {
            filterButton.addBorder(
                colors[index],
                darkColors[index],
                0f
            )
        }
        filterButton.isSelected = active
        filterButton.stateListAnimator = null
    }
}
