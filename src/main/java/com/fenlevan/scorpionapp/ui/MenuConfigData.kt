/*
 * Pairs an ordered menu item list with the layout for showing it.
 */
package com.fenlevan.scorpionapp.ui

import com.fenlevan.scorpionapp.ui.menu.grid.BaseMenuItem

data class MenuConfigData(
    val items: List<BaseMenuItem>,
    val layout: MenuLayoutType
)
