/*
 * Two session events to handle: logging out and an expired token.
 */
package com.melratec.installer

interface InstallerAppSessionManager {
    fun installerAppLogout()
    fun installerAppTokenExpired()
}
