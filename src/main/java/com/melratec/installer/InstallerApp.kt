/*
 * Holds process-wide state for the installer flow in a companion object: session and analytics
 * callbacks, the auth token, base URL, version, selected unit and the loaded configuration.
 * present() stores the caller's session data, starts loading configuration and opens the landing
 * screen. Configuration arrives in two chained repository calls, module options first and fitters
 * second, and isConfigLoaded() is true once both are set. Session events such as logout and token
 * expiry, and analytics, go to the callbacks the host supplied, and are dropped when none are set.
 */
package com.melratec.installer

import android.content.Context
import com.fenlevan.scorpionapp.data.models.installer.InstallerConfigResponse
import com.fenlevan.scorpionapp.data.models.installer.InstallerFitter
import com.melratec.installer.domain.InstallerRepository
import com.melratec.installer.landing.InstallerLandingActivity
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast
import org.jetbrains.anko.startActivity

/**
 * Installer Application
 */
class InstallerApp {

    // App configuration
    companion object {
        // Session manager enables Installer app to communicate with calling mechanims (closing, expiring).
        internal var sessionManager : InstallerAppSessionManager? = null

        // Installer configuration options
        var configOptions: InstallerConfigResponse? = null
        /**
         * Null until the fitters request succeeds.
         */
        var fitters: List<InstallerFitter>? = null

        // Version and URLs
        var versionString: String = ""
        var baseUrl: String = ""
        const val scorpionUrl = "https://www.vendor.example"
        const val scorpionPhone = "+441632960000"

        // Authentication token
        var token: String? = null

        // Currently selected Unit Id
        var selectedUnitId: Long = 0

        // Delegate for handling analytics events sent from Installer App
        var analyticsDelegate: InstallerAppAnalyticsEventDelegate? = null

        // Presentation
        fun present(context: Context, sessionManager: InstallerAppSessionManager, version: String, token: String?, baseUrl: String) {
            // Setup
            this.versionString = version
            this.token = token
            this.baseUrl = baseUrl
            // Stored before loadConfig so that a 403 during loading can reach the host's expiry
            // callback.
            this.sessionManager = sessionManager

            // Load configuration
            loadConfig()

            // Present
            context.startActivity<InstallerLandingActivity>()
        }

        /**
         * If either value is still null, loading has not finished or has failed.
         */
        fun isConfigLoaded(): Boolean {
            return configOptions != null && fitters != null
        }

        // Load module options, then fitters
        fun loadConfig(onLoad: ((Boolean)->Unit)? = null) {
            // Fitters are requested only after module options succeed, so a module failure leaves
            // fitters unchanged. On a 403 the host is told the token expired and onLoad is not
            // invoked. Other errors report false and show a message.
            InstallerRepository.getModuleOptions(success = { configs ->
                configOptions = configs
                InstallerRepository.getFitters(success = {
                    fitters = it
                    onLoad?.invoke(true)
                }, error = {
                    onLoad?.invoke(false)
                    DropdownToast.showError(getText(R.string.config_fitters_error))
                })
            }, error = {
                if (it.statusCode == 403) {
                    sessionManager?.installerAppTokenExpired()
                } else {
                    onLoad?.invoke(false)
                    DropdownToast.showError(getText(R.string.config_modules_error))
                }
            })
        }

        // Call closing callback
        fun close() {
            sessionManager?.installerAppLogout()
        }

        // Call expired callback
        fun tokenExpired() {
            sessionManager?.installerAppTokenExpired()
        }

        // Fire event
        fun fireEvent(event: String, params: Map<String, String> = mapOf()) {
            analyticsDelegate?.installerApp(event, params)
        }

        // Record an error
        fun recordError(error: String) {
            analyticsDelegate?.installerApp(error)
        }
    }

}
