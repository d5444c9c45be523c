package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.graphics.drawable.Drawable
import android.util.Size

/**
 * A button at either end of the CustomToolbar.
 */
interface ToolbarButton {
    val tag: String
    fun getSize(toolbarHeight: Int): Size
    fun onToolBarButtonClicked()
    fun getDrawable(): Drawable
    fun onDestroy()
}
