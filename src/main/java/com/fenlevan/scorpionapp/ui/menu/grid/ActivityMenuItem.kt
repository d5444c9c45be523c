/*
 * Menu item that carries an activity class alongside the title and icon kept by BaseMenuItem.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

class ActivityMenuItem(val activity: Class<*>, title: String, iconId: Int): BaseMenuItem(title, iconId) {

}
