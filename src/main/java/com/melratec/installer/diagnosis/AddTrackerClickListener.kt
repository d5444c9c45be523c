/*
 * On each click, adds Tracker.mock() to the hosting InstallerDiagnosisActivity; the click does
 * nothing when the fragment's activity is absent or of another type.
 */
package com.melratec.installer.diagnosis

import android.view.View
import com.melratec.installer.data.Tracker

private class AddTrackerClickListener(val fragment: InstallerDiagnosisSearchFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        var activity = fragment.activity as? InstallerDiagnosisActivity
        activity?.addTracker(Tracker.mock())
    }
}
