/*
 * Login screen that acts as the View half of a presenter pair. It validates the email and password
 * fields locally, passes them to LoginPresenter, and reacts to the presenter's callbacks by
 * showing progress, errors or a site picker, or by opening the next screen. Login has two steps.
 * The password container starts collapsed and is expanded only by showPassword. Until then, both
 * the button and the done key send an email check rather than a login.
 */
package com.fenlevan.scorpionapp.ui.login.login

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.ForgottenPasswordActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.installer.InstallerApp
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.melratec.utils.closeKeyboard
import com.melratec.utils.color
import com.melratec.utils.drawable
import com.melratec.utils.load
import com.melratec.utils.tint
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import kotlinx.android.synthetic.main.login.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity(), LoginContract.View {

    private lateinit var presenter: LoginContract.Presenter
    private lateinit var loading: LoadingView
    /**
     * Read once, when the activity is constructed; openInstaller uses it for the token and base
     * URL.
     */
    private val settings = Injector.getInstance().settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)

        presenter = LoginPresenter(this)
        loading = LoadingView(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Background image
        val id = resources.getIdentifier("", "drawable", packageName)
        // getIdentifier returns 0 when no drawable matches, so the layout's own background stays
        // in that case.
        if (id != 0)
            backgroundImage.setImageDrawable(getDrawable(id))

        // App logo
        if (Injector.getInstance().settings.brand != null) {
            logo.load(Injector.getInstance().settings.logoUrl)
        } else {
            val url = "https://storage.brand-assets.example/sso_api/sso_logo.png"
            if (url.isNotEmpty())
                logo.load(url)
        }

        // Autofill
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            email.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS)
            password.setAutofillHints(View.AUTOFILL_HINT_PASSWORD)
        }

        // Hide the password step at start; the login button's branching depends on this collapsed
        // state.
        passwordContainer.collapse(0)

        email.setOnDonePressed {
            if (email.validate())
                presenter.checkEmail(it)
        }

        // Going back to the email field collapses the password step, so the next login press
        // checks the email again.
        email.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !passwordContainer.isCollapsed()) {
                passwordContainer.collapse()
            }
        }

        password.setOnDonePressed {
            if (password.validate())
                presenter.login(it)
        }

        // Examples: with an invalid email, nothing is sent. With a valid email and a collapsed
        // password, checkEmail is called. With a valid email, an expanded container and an invalid
        // password, checkEmail is called again. Only when both fields pass does login(password)
        // run.
        login.setOnClickListener {
            if (email.validate()) {
                if (passwordContainer.isCollapsed() || !password.validate()) {
                    presenter.checkEmail(email.value())
                } else {
                    presenter.login(password.value())
                }
            }
        }

        // Recomputed from inputType on every click, so it carries no state between clicks.
        var isPasswordVisible: Boolean
        showPassword.background = R.drawable.show_icon.drawable.tint(R.color.fleet_red.color)
        forgotPassword.setOnClickListener {
            startActivity<ForgottenPasswordActivity>()
        }
        showPassword.setOnClickListener {
            // An inputType of exactly TYPE_CLASS_TEXT means the password is shown in plain text.
            // Clicking then masks it and sets the show icon; otherwise it unmasks it and sets the
            // hide icon.
            isPasswordVisible = password.inputType == InputType.TYPE_CLASS_TEXT
            if (isPasswordVisible) {
                showPassword.background = R.drawable.show_icon.drawable.tint(R.color.fleet_red.color)
                password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Move the cursor to the end of the existing text after the input type changes.
                password.setSelection(password.text?.length ?: 0)
            } else {
                showPassword.background = R.drawable.hide_icon.drawable.tint(R.color.fleet_red.color)
                password.inputType = InputType.TYPE_CLASS_TEXT
                password.setSelection(password.text?.length ?: 0)
            }
        }

        version.text = App.getVersionString()
    }

    override fun openInstaller() {
        // The analytics delegate is set before present, so the installer has it from the start.
        InstallerApp.analyticsDelegate = Analytics.instance
        InstallerApp.present(
            this,
            settings,
            App.getVersionString(),
            settings.getToken(),
            settings.getBaseUrl())
    }

    override fun openHome() {
        startActivity<MenuActivity>()
    }

    override fun openLaunch() {
        startActivity<LaunchActivity>()
    }

    override fun initFragments() {

    }

    override fun setEmailText(text: String) {
        email.text = SpannableStringBuilder(text)
    }

    override fun setPasswordText(text: String) {
        password.text = SpannableStringBuilder(text)
    }

    override fun showEmail() {
    }

    /**
     * Moves focus to the password field so the user can retype it, then shows a fixed error
     * message.
     */
    override fun showPasswordError(error: String) {
        password.requestFocus()
        DropdownToast.show(2, getString(R.string.login_error_password))
    }

    override fun showUnableToLogin() {
        DropdownToast.show(2, getString(R.string.unable_to_login))
    }

    override fun showProgress(show: Boolean) {
        if (show) loading.show() else loading.hide()
    }

    override fun hideKeyboard() {
        // closeKeyboard is only attempted when some view holds focus.
        if (currentFocus != null) closeKeyboard()
    }

    override fun showSites(sites: List<Site>) {
        // Preselects index 0 to match the item checked by default. The click listener only fires
        // when the user taps an item, so without this line an untouched dialog would leave no site
        // chosen. It is still called when the list is empty.
        presenter.selectedSite(0)
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setSingleChoiceItems(sites.map { it.name }.toTypedArray(), 0) { _, index ->
            presenter.selectedSite(index)
        }
        // A null listener just dismisses the dialog; the choice has already been sent by the item
        // listener.
        builder.setPositiveButton(getString(android.R.string.ok), null)
        builder.setTitle(getString(R.string.login_account_access))
        builder.show()
    }

    override fun showPassword(site: Site) {
        // Replaces the brand logo with the chosen site's logo before revealing the password step.
        logo?.load(site.logoUrl)
        if (passwordContainer.isCollapsed()) passwordContainer.expand()
        password.requestFocus()
    }

    override fun showNoSitesFoundError() {
        DropdownToast.showLong(2, getString(R.string.login_error_no_sites_found))
    }

    override fun showErrorRetrievingSites() {
        DropdownToast.showLong(2, getString(R.string.login_error_retrieving_sites))
    }

    override fun showGenericError() {
        DropdownToast.show(2, getString(R.string.login_error_generic))
    }

    override fun toolbar(): CustomToolbar? {
        return null
    }

}
