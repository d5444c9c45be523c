/*
 * A FloatingActionButton that repaints its tints whenever its selected state changes. Each
 * constructor and every setSelected call run updateColors, which reads isSelected and sets the
 * background and icon tints as opposite pairs of the same two colours.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.fenlevan.scorpionapp.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melratec.utils.getColor

/**
 * A floating button whose colours swap while it is selected: the background turns to the theme
 * colour and the icon to white.
 */
class SelectableFloatingButton : FloatingActionButton {

    /**
     * Colours are set at construction, so an unselected button starts with a white background and
     * a fleet_red icon.
     */
    constructor(context: Context) : super(context) {
        updateColors()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        updateColors()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        updateColors()
    }

    override fun setSelected(selected: Boolean) {
        // super runs first, so that updateColors reads the new isSelected value.
        super.setSelected(selected)
        updateColors()
    }

    private fun updateColors() {
        val background = if (isSelected) R.color.fleet_red.getColor() else R.color.md_white_1000.getColor()
        val icon = if (isSelected) R.color.md_white_1000.getColor() else R.color.fleet_red.getColor()
        backgroundTintList = ColorStateList.valueOf(background)
        imageTintList = ColorStateList.valueOf(icon)
    }
}
