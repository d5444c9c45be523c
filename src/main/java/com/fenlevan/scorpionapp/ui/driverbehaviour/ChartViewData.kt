/*
 * Holds one chart series: its title, fill and border colors, and values.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour

import androidx.annotation.ColorInt

data class ChartViewData(val title: String, @ColorInt val color: Int, @ColorInt val darkColor: Int, val values: List<Int>)
