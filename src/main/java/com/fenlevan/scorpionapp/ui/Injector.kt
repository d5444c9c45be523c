package com.fenlevan.scorpionapp.ui

import android.content.Context
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.data.common.APIManager
import com.fenlevan.scorpionapp.ui.domain.polling.PollHelper
import com.fenlevan.scorpionapp.ui.storage.AndroidXStorageProvider
import com.fenlevan.scorpionapp.ui.storage.CredentialsManager
import com.fenlevan.scorpionapp.ui.storage.SettingsManager

/**
 * Creates and hands out the app's shared objects. App creates the one instance in onCreate.
 */
class Injector(val app: App) {
    val settings = SettingsManager(AndroidXStorageProvider(app, "settings"), app)
    val credentials = CredentialsManager(AndroidXStorageProvider(app, "credentials"))
    val apiManager = APIManager(settings, BuildConfig.DEBUG)
    val pollHelper = PollHelper()

    /** The current activity, or the application while none is shown. */
    val context: Context get() = app.context

    companion object {
        @get:JvmName("sharedInstance")
        lateinit var instance: Injector

        fun getInstance() = instance
    }
}
