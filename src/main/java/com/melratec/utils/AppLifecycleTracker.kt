/*
 * Counts activities that are started but not yet stopped, to tell when the app moves between
 * foreground and background, and remembers the activity most recently created, started or resumed.
 * When the count rises from 0, isOnBackground is cleared and the listener is called; when it falls
 * to 0, isOnBackground is set and the listener is called. Pause, stop and destroy clear
 * currentActivity only for the activity it holds, so a late callback from an older activity
 * doesn't erase a newer one.
 */
package com.melratec.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tracks the application current Activity context
 */
class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {

    var currentActivity: Activity? = null
    var isOnBackground = false
    private var activities = 0
    private var onAppBackgroundStateListener: ((background: Boolean) -> Unit)? = null

    fun setOnAppBackgroundStateListener(listener: (background: Boolean) -> Unit) {
        onAppBackgroundStateListener = listener
    }

    override fun onActivityStarted(activity: Activity) {
        // Checked before the increment, so only the first start after the count reaches zero
        // counts as a return to the foreground.
        if (activities == 0) {
            // app went to foreground
            println("App is in foreground")
            isOnBackground = false
            onAppBackgroundStateListener?.invoke(isOnBackground)
        }
        activities++

        updateCurrentActivity(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // Decremented before the check, so stopping the last started activity brings the count to
        // 0 and marks the app as in the background.
        activities--
        if (activities == 0) {
            // app went to background
            println("App is in background")
            isOnBackground = true
            onAppBackgroundStateListener?.invoke(isOnBackground)
        }

        clearCurrentActivity(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        updateCurrentActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        clearCurrentActivity(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        updateCurrentActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        clearCurrentActivity(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    private fun clearCurrentActivity(activity: Activity) {
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    private fun updateCurrentActivity(activity: Activity) {
        currentActivity = activity
    }
}
