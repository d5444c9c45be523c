/*
 * Adds two mock FOBs, the second with a fixed id, to the hosting InstallerDiagnosisActivity. It
 * does nothing under any other activity.
 */
package com.melratec.installer.diagnosis

import com.melratec.installer.data.FOB

internal class AddMockFobsRunnable(private val fragment: FOBSearchFragment) : Runnable {
    override fun run() {
        (fragment.activity as? InstallerDiagnosisActivity)?.addFOB(FOB.mock())
        (fragment.activity as? InstallerDiagnosisActivity)?.addFOB(FOB.mock(forceId = "ABCDEFGH"))
    }
}
