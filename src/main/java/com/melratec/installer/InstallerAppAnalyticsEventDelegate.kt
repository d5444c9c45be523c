package com.melratec.installer

/**
 * Receives the installer app's analytics events and errors.
 */
interface InstallerAppAnalyticsEventDelegate {
    fun installerApp(event: String, params: Map<String, String>)
    fun installerApp(error: String)
}
