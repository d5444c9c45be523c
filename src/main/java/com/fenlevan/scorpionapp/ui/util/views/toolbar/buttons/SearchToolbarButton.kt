/*
 * Supplies the toolbar's search button: a tinted search icon in a slot whose width is 45% of the
 * toolbar height. Clicking it runs the given callback.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.util.Size
import com.fenlevan.scorpionapp.R
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.tint

/**
 * Shows or hides the toolbar's search.
 */
class SearchToolbarButton(val onClickListener: () -> Unit) : ToolbarButton {
    override val tag = "searchButton"

    /**
     * For a 56 px toolbar, 56 x 0.45 = 25.2, which truncates to a slot 25 px wide and 56 px tall.
     */
    override fun getSize(toolbarHeight: Int) = Size((toolbarHeight.toDouble() * 0.45).toInt(), toolbarHeight)

    override fun onToolBarButtonClicked() {
        onClickListener.invoke()
    }

    override fun getDrawable() =
            R.drawable.icn_search.getDrawable().tint(R.color.theme_topbar_icon.getColor())

    override fun onDestroy() {}
}
