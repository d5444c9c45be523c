/*
 * Registers one AppLifecycleTracker in onCreate and passes on its state; context gives the tracked
 * activity, or the application context when no activity is current.
 */
package com.melratec.utils

import android.app.Activity
import android.app.Application
import android.content.Context

/**
 * Tracks the application current Activity context
 */
open class BaseApp : Application() {

    var lifecycleTracker: AppLifecycleTracker = AppLifecycleTracker()
    val isOnBackground: Boolean get() = lifecycleTracker.isOnBackground
    val currentActivity: Activity? get() = lifecycleTracker.currentActivity
    val context: Context get() = currentActivity ?: applicationContext

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(lifecycleTracker)
    }
}
