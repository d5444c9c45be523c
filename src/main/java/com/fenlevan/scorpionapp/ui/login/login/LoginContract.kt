/*
 * Declares the two sides of the login screen's presenter pattern. The Presenter receives the
 * user's email, password and site choice. The View exposes navigation, field setters and error
 * displays for the presenter to drive.
 */
package com.fenlevan.scorpionapp.ui.login.login

import com.fenlevan.scorpionapp.data.models.Site

interface LoginContract {

    interface View {

        // Initialise objects
        fun initFragments()

        // Open activities
        fun openHome()
        fun openLaunch()
        fun openInstaller()

        fun showPasswordError(error: String)
        fun showProgress(show: Boolean)
        fun hideKeyboard()
        fun setEmailText(text: String)
        fun setPasswordText(text: String)
        fun showUnableToLogin()
        fun showSites(sites: List<Site>)
        fun showEmail()
        fun showPassword(site: Site)
        fun showNoSitesFoundError()
        fun showErrorRetrievingSites()
        fun showGenericError()

    }

    interface Presenter {

        fun checkEmail(email: String)

        /**
         * Takes only the password. The email and site reach the presenter earlier through
         * checkEmail and selectedSite.
         */
        fun login(password: String)

        fun selectedSite(index: Int)

    }

}
