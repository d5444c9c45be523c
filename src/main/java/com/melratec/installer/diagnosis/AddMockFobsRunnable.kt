package com.melratec.installer.diagnosis

import com.melratec.installer.data.FOB
import com.melratec.utils.lifecycleActivity

/**
 * Adds two mock FOBs to the host. Does nothing when the host is not an InstallerDiagnosisActivity.
 */
internal class AddMockFobsRunnable(private val fragment: FOBSearchFragment) : Runnable {
    override fun run() {
        (fragment.lifecycleActivity as? InstallerDiagnosisActivity)?.addFOB(FOB.mock())
        (fragment.lifecycleActivity as? InstallerDiagnosisActivity)?.addFOB(FOB.mock(forceId = "ABCDEFGH"))
    }
}
