/*
 * Sends app events to Firebase Analytics and errors to Firebase Crashlytics, and also serves as
 * the installer library's analytics delegate. One shared instance lives in the companion. Creating
 * it reads SettingsManager from Injector and the FirebaseAnalytics client for App.instance, so
 * both must be ready before first use. Error strings are wrapped in an Exception and recorded as
 * non-fatal reports.
 */
package com.fenlevan.scorpionapp.ui.util

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.melratec.installer.InstallerAppAnalyticsEventDelegate

class Analytics: InstallerAppAnalyticsEventDelegate {

    companion object {
        /**
         * JvmName gives Java callers sharedInstance() for this getter, so it does not clash with
         * the explicit getInstance() below.
         */
        @get:JvmName("sharedInstance")
        val instance = Analytics()

        fun getInstance() = instance
    }

    val settings: SettingsManager = Injector.instance.settings
    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(App.instance)

    /**
     * Turns on collection for both Crashlytics and Analytics each time it is called.
     */
    fun initialize(context: Context) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
    }

    fun login() {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN) {
            param(FirebaseAnalytics.Param.METHOD, "email")
            // Falls back to "Driver" when no user is stored or the user has no type.
            param("userType", settings.user?.type ?: "Driver")
            param("userId", settings.userId)
        }
    }

    fun screen(name: String) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, name)
        }
    }

    fun setCrashKey(name: String, value: String) {
        FirebaseCrashlytics.getInstance().setCustomKey(name, value)
    }

    fun recordError(error: String) {
        FirebaseCrashlytics.getInstance().recordException(Exception(error))
    }

    fun logCrashDetectionStarted() {
        firebaseAnalytics.logEvent("crash_detection_started") {
            param("userId", settings.userId)
        }
    }

    fun logCrashDetected() {
        firebaseAnalytics.logEvent("crash_detected") {
            param("userId", settings.userId)
        }
    }

    /**
     * Each map entry becomes one string parameter of the event, with the map key as its name.
     */
    fun log(event: String, params: Map<String, String>) {
        firebaseAnalytics.logEvent(event) {
            params.forEach { item ->
                param(item.key, item.value)
            }
        }
    }

    /**
     * Installer library callbacks that do the same work as log and recordError.
     */
    override fun installerApp(event: String, params: Map<String, String>) {
        firebaseAnalytics.logEvent(event) {
            params.forEach { item ->
                param(item.key, item.value)
            }
        }
    }

    override fun installerApp(error: String) {
        FirebaseCrashlytics.getInstance().recordException(Exception(error))
    }
}
