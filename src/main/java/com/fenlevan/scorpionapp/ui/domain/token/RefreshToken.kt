package com.fenlevan.scorpionapp.ui.domain.token

import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository

/**
 * Logs in again with the first saved credential to get a new token. A failure sends the user back
 * to the launch screen (TokenRefreshStatusHandler).
 */
fun refreshToken() {
    if (AuthRepository.isLoading) return

    val credentials = Injector.instance.credentials.credentials.firstOrNull()
    if (Injector.instance.settings.isDriverMode) {
        AuthRepository.driverLogin(credentials?.email, credentials?.password, TokenRefreshStatusHandler)
    } else {
        AuthRepository.login(credentials?.email, credentials?.password, TokenRefreshStatusHandler)
    }
}
