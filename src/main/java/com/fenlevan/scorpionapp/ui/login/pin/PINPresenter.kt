/*
 * Checks an entered PIN against the stored one, and on creation offers biometric unlock when it is
 * enabled and the device supports it. A forgotten PIN clears the user data and sends the user to
 * login.
 */
package com.fenlevan.scorpionapp.ui.login.pin

import com.fenlevan.scorpionapp.ui.Injector

class PINPresenter(internal var view: PINContract.View) : PINContract.Presenter {

    val settings = Injector.instance.settings

    init {
        if (settings.bioLogin && view.isBiometricAvailable()) {
            view.openBiometric()
        }
    }

    override fun submit(pin: String) {
        // An exact string match is required.
        if (pin == settings.pin) {
            view.openHome()
        } else {
            view.showDifferentPinsError()
        }
    }

    override fun forgotPin() {
        settings.resetUserData()
        view.openLogin()
    }

}
