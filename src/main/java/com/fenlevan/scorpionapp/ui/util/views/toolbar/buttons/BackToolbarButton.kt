/*
 * Supplies the toolbar's back button: a tinted back icon in a slot whose width is 45% of the
 * toolbar height. Clicking it calls the activity's onBackPressed.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.app.Activity
import android.util.Size
import com.fenlevan.scorpionapp.R
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.tint

/**
 * Goes back, as the system back button does.
 */
class BackToolbarButton(val activity: Activity) : ToolbarButton {
    override val tag = "backButton"

    /**
     * The width is truncated: a 100 px toolbar gives a 45 x 100 slot, and a 50 px toolbar gives 22
     * x 50.
     */
    override fun getSize(toolbarHeight: Int) = Size((toolbarHeight.toDouble() * 0.45).toInt(), toolbarHeight)

    override fun onToolBarButtonClicked() {
        activity.onBackPressed()
    }

    override fun getDrawable() =
            R.drawable.icn_back.getDrawable().tint(R.color.theme_topbar_icon.getColor())

    override fun onDestroy() {}
}
