package com.fenlevan.scorpionapp.ui

import android.content.Context
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.common.APIManager
import com.fenlevan.scorpionapp.ui.domain.polling.PollHelper
import com.fenlevan.scorpionapp.ui.storage.AndroidXStorageProvider
import com.fenlevan.scorpionapp.ui.storage.CredentialsManager
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.melratec.crashdetection.RSTManager
import com.fenlevan.melratec.crashdetection.RSTNotificationsOptions
import com.fenlevan.melratec.crashdetection.domain.RATSCredentials

/**
 * Creates and hands out the app's shared objects. App creates the one instance in onCreate.
 */
class Injector(val app: App) {
    private val settingsStorage = AndroidXStorageProvider(app, "settings")
    val settings = SettingsManager(settingsStorage, app)
    val credentials = CredentialsManager(AndroidXStorageProvider(app, "credentials"))
    val apiManager = APIManager(settings, BuildConfig.DEBUG)
    val pollHelper = PollHelper()

    /**
     * Crash detection of the logged-in user, made again when the user changes; null while no one
     * is logged in. Its data goes to the settings' secure storage.
     */
    var rstManager: RSTManager? = null
        private set
        get() {
            val userId = settings.accountHolder?.id ?: return null
            if (field?.userId != userId) {
                field = RSTManager(app, BuildConfig.DALLARIX_DEBUG, BuildConfig.BRAND, userId,
                    RATSCredentials("https://payments.telematics.example/", settings.ratsId ?: "", BuildConfig.APPLICATION_ID),
                    settingsStorage,
                    RSTNotificationsOptions("crash_detection_notifications", app.getString(R.string.crash_notification_channel_title),
                        app.getString(R.string.crash_notification_text), app.getString(R.string.crash_tts_text)))
            }
            return field
        }

    /** The current activity, or the application while none is shown. */
    val context: Context get() = app.context

    companion object {
        @get:JvmName("sharedInstance")
        lateinit var instance: Injector

        fun getInstance() = instance
    }
}
