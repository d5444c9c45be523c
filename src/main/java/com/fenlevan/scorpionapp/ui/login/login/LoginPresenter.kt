/*
 * Drives the login flow, which has an email step, a site step and a password step. The presenter
 * prefills the email from saved credentials, then looks up the sites for the entered email.
 * Choosing a site writes its configuration into the shared settings. The login then uses the
 * stored email, and whether it calls the driver or the standard auth depends on the mode the
 * chosen site set. So checkEmail, selectedSite and login must run in that order.
 */
package com.fenlevan.scorpionapp.ui.login.login

import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.domain.SingleSignOnRepository
import com.fenlevan.scorpionapp.ui.util.views.WrongBrandDialog

class LoginPresenter(internal var view: LoginContract.View) : LoginContract.Presenter {
    private val credentials = Injector.instance.credentials
    private var settings = Injector.instance.settings
    /**
     * Holds the result of the most recent lookup, even when that result is empty; selectedSite
     * indexes into it.
     */
    private var sites: List<Site>? = null
    /**
     * Set only when the lookup found at least one site, so login passes null if no lookup has
     * succeeded.
     */
    private var email: String? = null

    init {
        view.initFragments()

        // Try to set the email from the saved credentials
        val credentials = credentials.credentials
        // Only the first saved credential's email is used.
        if (credentials.isNotEmpty()) {
            view.setEmailText(credentials.first().email)
        }
    }

    override fun checkEmail(email: String) {
        view.showProgress(true)
        // The three callbacks handle the found sites, a site of a different brand, and a failed
        // request that carries a statusCode.
        SingleSignOnRepository.getSites(email, { sites ->
            view.showProgress(false)
            this.sites = sites
            if (sites.isEmpty()) {
                view.showNoSitesFoundError()
            } else {
                this.email = email
                // With three sites the list is shown and the user picks one; with exactly one,
                // that site is applied without asking.
                if (sites.size > 1) {
                    view.showSites(sites)
                } else {
                    selectedSite(0)
                }
            }
        }, { site ->
            view.showProgress(false)
            // A null brand is passed on as an empty string.
            WrongBrandDialog.show(site.brand.orEmpty())
        }, {
            view.showProgress(false)
            when(it.statusCode) {
                // A 404 is reported the same way as an empty list of sites.
                404 -> view.showNoSitesFoundError()
                else -> view.showErrorRetrievingSites()
            }
        })
    }

    override fun selectedSite(index: Int) {
        // Set the settings and then open the password screen
        val site = sites?.get(index) ?: return
        // This flag decides which auth call login makes later.
        settings.isDriverMode = site.userType == "driver"
        settings.installerMode = site.isInstaller
        settings.brand = site.brand
        settings.ratsId = site.ratsId
        settings.logoUrl = site.logoUrl
        site.apiUrl?.let {
            settings.setAPIUrl(it.replace("https://", ""))
        }
        view.showPassword(site)
    }

    override fun login(password: String) {
        view.showProgress(true)
        view.hideKeyboard()
        // Both branches handle the outcomes identically and differ only in the auth call.
        if (settings.isDriverMode) {
            (AuthRepository.driverLogin(email, password) { loginStatus, error ->
                view.showProgress(false)
                when (loginStatus) {
                    AuthRepository.LoginStatus.success -> {
                        view.openLaunch()
                    }
                    AuthRepository.LoginStatus.incompleteCredentials -> {
                        // Incomplete credentials send the user back to the email step.
                        view.showEmail()
                        view.showGenericError()
                    }
                    AuthRepository.LoginStatus.invalidPassword -> {
                        // A fallback message is used when the repository gives no error text.
                        view.showPasswordError(error ?: "There was an unknown error")
                    }
                }
            })
        } else {
            (AuthRepository.login(email, password) { loginStatus, rawError ->
                view.showProgress(false)
                when (loginStatus) {
                    AuthRepository.LoginStatus.success -> {
                        view.openLaunch()
                    }
                    AuthRepository.LoginStatus.incompleteCredentials -> {
                        view.showEmail()
                        view.showGenericError()
                    }
                    AuthRepository.LoginStatus.invalidPassword -> {
                        view.showPasswordError(rawError ?: "There was an unknown error")
                    }
                }
            })
        }
    }
}
