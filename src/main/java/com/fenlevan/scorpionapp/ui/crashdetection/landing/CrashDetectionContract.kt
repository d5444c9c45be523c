/*
 * Contract of the crash detection landing screen, which steps through the three States.
 * startMonitoring reports its outcome through a callback instead of a return value. currentState
 * and isOnBackground let the presenter read what the view shows and whether the app is in front.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.landing

interface CrashDetectionContract {

    /**
     * ENABLE: crash detection is not set up; BEGIN: ready to start monitoring; END: monitoring.
     */
    enum class States {
        ENABLE,
        BEGIN,
        END
    }

    interface View {
        fun initContainers()
        fun showState(state: States)
        fun currentState(): States
        fun showMenuButton(option: Boolean)
        fun openVerify()
        fun openMedicalInfo()
        fun startMonitoring(onResult: (Boolean) -> Unit)
        fun openCrash()
        fun isOnBackground(): Boolean
        fun checkNotificationsEnabled(): Boolean
        fun showSubscriptionExpiredError()
        fun showNotification(option: Boolean)
    }

    interface Presenter {
        fun enableCrashDetection()
        fun onResume()
        fun emergencyFired()
        fun medicalInfoAdded()
        fun beginCrashDetection()
        fun endCrashDetection()
    }
}
