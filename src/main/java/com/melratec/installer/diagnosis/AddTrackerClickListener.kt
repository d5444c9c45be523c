package com.melratec.installer.diagnosis

import android.view.View
import com.melratec.installer.data.Tracker
import com.melratec.utils.lifecycleActivity

/**
 * Adds a mock tracker. Nothing happens unless the fragment's activity is an
 * InstallerDiagnosisActivity.
 */
private class AddTrackerClickListener(val fragment: InstallerDiagnosisSearchFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        var activity = fragment.lifecycleActivity as? InstallerDiagnosisActivity
        activity?.addTracker(Tracker.mock())
    }
}
