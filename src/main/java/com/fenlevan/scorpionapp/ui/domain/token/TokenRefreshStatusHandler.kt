package com.fenlevan.scorpionapp.ui.domain.token

import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.domain.AuthRepository

// Sends the user back to the launch screen when a token refresh fails while the app is in the foreground.
internal object TokenRefreshStatusHandler : (AuthRepository.LoginStatus, String?) -> Unit {

    override fun invoke(status: AuthRepository.LoginStatus, message: String?) {
        // Any status other than success counts as failed. In the background nothing happens, and
        // the message is never used.
        if (status != AuthRepository.LoginStatus.success) {

            if (!App.instance.isOnBackground) {
                com.fenlevan.scorpionapp.ui.App.openLaunch()
            }
        }
    }
}
