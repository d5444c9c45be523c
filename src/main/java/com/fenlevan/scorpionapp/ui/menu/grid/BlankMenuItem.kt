package com.fenlevan.scorpionapp.ui.menu.grid

/**
 * An empty entry that spaces the menu; selecting it does nothing.
 */
class BlankMenuItem : BaseMenuItem("", 0)
