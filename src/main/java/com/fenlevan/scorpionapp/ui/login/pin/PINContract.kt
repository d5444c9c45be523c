/*
 * Lets the PIN presenter decide the outcome while the view handles navigation, prompts and errors.
 */
package com.fenlevan.scorpionapp.ui.login.pin

interface PINContract {
    interface View {
        fun showDifferentPinsError()
        fun openHome()
        fun openLogin()
        fun openBiometric()
        fun isBiometricAvailable(): Boolean
    }

    interface Presenter {
        fun submit(pin: String)
        fun forgotPin()
    }
}
