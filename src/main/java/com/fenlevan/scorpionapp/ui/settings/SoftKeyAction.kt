/*
 * Function object that opens the soft key screen from the settings fragment's activity, if it is
 * attached.
 */
package com.fenlevan.scorpionapp.ui.settings

import com.fenlevan.scorpionapp.ui.settings.softkey.SoftKeyActivity

import org.jetbrains.anko.startActivity

internal class SoftKeyAction(private val settingsFragment: SettingsFragment) : () -> Unit {

    override fun invoke() {
        settingsFragment.activity?.startActivity<SoftKeyActivity>()
    }
}
