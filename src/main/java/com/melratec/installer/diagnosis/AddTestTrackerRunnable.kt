/*
 * Builds one fixed Tracker from a hard-coded address and hex payload, logs it, and adds it to the
 * hosting InstallerDiagnosisActivity; nothing is added when the fragment has no such activity.
 */
package com.melratec.installer.diagnosis

import android.util.Log
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.hexToByteArray

private class AddTestTrackerRunnable(val fragment: InstallerDiagnosisSearchFragment) : Runnable {
    override fun run() {
        var tracker = Tracker(address = "E0:40:00:0A:C0:11", byteArray = "0AFF2C833CF00AC0110000".hexToByteArray())
        Log.e("ERROW", "Search fragment: "+tracker)
        var activity = fragment.activity as? InstallerDiagnosisActivity
        activity?.addTracker(tracker)
    }
}
