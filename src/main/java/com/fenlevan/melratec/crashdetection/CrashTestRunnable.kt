/*
 * Sends a test crash alert, then a user guard test with 5, through detection.rst.
 */
package com.fenlevan.melratec.crashdetection

import com.dallarix.realsafetechnology.RSTTests

internal class CrashTestRunnable(private val detection: RSTCrashDetection): Runnable {
    override fun run() {
        RSTTests.sendCrashAlertTest(detection.rst)
        RSTTests.userGuardTest(detection.rst, 5)
    }
}
