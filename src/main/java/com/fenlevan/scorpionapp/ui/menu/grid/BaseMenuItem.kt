package com.fenlevan.scorpionapp.ui.menu.grid

/**
 * An entry of the menu: its shown title and icon.
 */
open class BaseMenuItem(val title: String, val iconId: Int)
