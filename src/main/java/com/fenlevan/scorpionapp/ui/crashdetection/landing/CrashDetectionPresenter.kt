/*
 * Runs the landing screen's ENABLE, BEGIN and END flow from RSTCrashDetection's readiness results
 * and monitoring callbacks. Construction prepares the containers and asks isReady for the first
 * state, so the view's layout must exist before the presenter is built. Beginning switches to END
 * at once and falls back to ENABLE if monitoring does not start. Ending returns to BEGIN, stops
 * monitoring and clears notifications. An emergency opens the crash screen right away in the
 * foreground, or on the next onResume otherwise.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.landing

import android.util.Log

import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.JLog
import com.fenlevan.melratec.crashdetection.RSTCrashDetection
import com.fenlevan.melratec.crashdetection.RSTReadyResults

class CrashDetectionPresenter(private val view: CrashDetectionContract.View, private val crashDetection: RSTCrashDetection) : CrashDetectionContract.Presenter {

    // Set when an emergency fires while the app is in the background; the crash screen opens on resume
    private var crashWhileInBackground = false

    init {
        view.initContainers()
        // Any result other than SUCCESS shows ENABLE, and the user then retries through
        // enableCrashDetection.
        crashDetection.isReady {
            Log.e("ERROR", "Ready $it")
            if (it == RSTReadyResults.SUCCESS) {
                view.showState(CrashDetectionContract.States.BEGIN)
            } else {
                view.showState(CrashDetectionContract.States.ENABLE)
            }
        }
    }

    override fun enableCrashDetection() {
        crashDetection.isReady {
            when (it) {
                RSTReadyResults.SUCCESS -> view.showState(CrashDetectionContract.States.BEGIN)
                // Missing medical data comes back through medicalInfoAdded once that screen
                // returns RESULT_OK; results not listed here leave the screen unchanged.
                RSTReadyResults.NO_MEDICAL_DATA -> view.openMedicalInfo()
                RSTReadyResults.NO_SUBSCRIPTION -> view.openVerify()
                else -> Unit
            }
        }
    }

    override fun onResume() {
        if (crashWhileInBackground) {
            crashWhileInBackground = false
            view.openCrash()
        } else if (view.currentState() == CrashDetectionContract.States.END) {
            view.showNotification(true)
        }
    }

    override fun emergencyFired() {
        // Only foreground emergencies are logged to analytics; a background one just sets the flag
        // and opens the crash screen on resume.
        crashWhileInBackground = view.isOnBackground()
        if (!view.isOnBackground()) {
            Analytics.getInstance().logCrashDetected()
            view.openCrash()
        }
    }

    override fun medicalInfoAdded() {
        view.showState(CrashDetectionContract.States.BEGIN)
    }

    override fun beginCrashDetection() {
        if(!view.checkNotificationsEnabled()) return
        view.showMenuButton(false)
        // END is shown before monitoring confirms, and the false branch undoes this by showing the
        // error, restoring the menu button and returning to ENABLE.
        view.showState(CrashDetectionContract.States.END)
        view.startMonitoring {
            if (!it) {
                view.showSubscriptionExpiredError()
                view.showMenuButton(true)
                view.showState(CrashDetectionContract.States.ENABLE)
            } else {
                JLog.e("CRASH MONITORING STARTED")
                Analytics.getInstance().logCrashDetectionStarted()
                view.showNotification(true)
            }
        }
    }

    override fun endCrashDetection() {
        view.showMenuButton(true)
        view.showState(CrashDetectionContract.States.BEGIN)
        // Monitoring stops after the view has already switched back to BEGIN.
        crashDetection.stopMonitoring()
        view.showNotification(false)
    }

}
