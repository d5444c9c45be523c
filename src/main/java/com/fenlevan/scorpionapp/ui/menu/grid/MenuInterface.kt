package com.fenlevan.scorpionapp.ui.menu.grid

import android.view.View
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment

/**
 * What MenuActivity needs of a menu layout (grid, table or tab bar).
 */
interface MenuInterface {
    var isOpened: Boolean
    var stickyFragment: BaseDrawerFragment?
    fun setItems(items: List<BaseMenuItem>)
    fun setOnMenuItemSelected(onMenuItemSelected: ((BaseMenuItem) -> Unit)?)
    fun showFragment(fragment: BaseDrawerFragment)
    fun highlightItem(item: BaseMenuItem)
    fun getItemView(titleId: Int): View?
    fun open()
    fun close()
}
