package com.fenlevan.scorpionapp.ui.menu.grid

/**
 * The entry that logs out.
 */
class LogoutMenuItem(title: String, iconId: Int) : BaseMenuItem(title, iconId)
