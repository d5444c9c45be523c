package com.fenlevan.scorpionapp.ui

/**
 * How MenuActivity lays out the menu: a grid that fades in, a side drawer list, or a tab bar.
 */
enum class MenuLayoutType {
    grid,
    list,
    tabbar
}
