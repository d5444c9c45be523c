/*
 * Function object that opens the medical info screen from the settings fragment's activity.
 */
package com.fenlevan.scorpionapp.ui.settings

import com.fenlevan.scorpionapp.ui.account.medicalinfo.MedicalInfoActivity

import org.jetbrains.anko.startActivity

internal class MedicalInfoAction(private val settingsFragment: SettingsFragment) : () -> Unit {

    override fun invoke() {
        // Nothing opens while the fragment has no activity.
        settingsFragment.activity?.startActivity<MedicalInfoActivity>()
    }
}
