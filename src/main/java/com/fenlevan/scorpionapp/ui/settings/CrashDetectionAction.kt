/*
 * Function object that opens the crash detection screen from the settings fragment's activity.
 */
package com.fenlevan.scorpionapp.ui.settings

import com.fenlevan.scorpionapp.ui.crashdetection.landing.CrashDetectionActivity

import org.jetbrains.anko.startActivity

internal class CrashDetectionAction(private val settingsFragment: SettingsFragment) : () -> Unit {

    override fun invoke() {
        // Nothing opens while the fragment has no activity.
        settingsFragment.activity?.startActivity<CrashDetectionActivity>()
    }
}
