/*
 * Toolbar button that opens or closes the sidebar of the given MenuActivity and shows a tinted
 * menu icon.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.util.Size
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.tint

class MenuToolbarButton(val menu: com.fenlevan.scorpionapp.ui.menu.MenuActivity) : ToolbarButton {
    override val tag = "menuButton"

    /**
     * The width is 45% of the toolbar height, so a 100 px toolbar gives a 45x100 button.
     */
    override fun getSize(toolbarHeight: Int) = Size((toolbarHeight.toDouble() * 0.45).toInt(), toolbarHeight)

    /**
     * A null menuView makes the check false, so the else branch runs and the safe call skips
     * close.
     */
    override fun onToolBarButtonClicked() {
        // Toggle the sidebar menu
        if (menu.menuView?.isOpened == false)
            menu.menuView?.open()
        else
            menu.menuView?.close()
    }

    override fun getDrawable() =
            R.drawable.icn_menu.getDrawable().tint(R.color.theme_topbar_icon.getColor())

    override fun onDestroy() {}
}
