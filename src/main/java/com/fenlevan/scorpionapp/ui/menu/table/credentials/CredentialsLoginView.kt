/*
 * Shows a two-field email and password form dialog as soon as the view is built. It then checks
 * the email against single sign-on sites before it tries a login. Empty fields, an email with no
 * sites, or a failed lookup each show a toast. Only a successful AuthRepository login calls the
 * success listener and closes the dialog. One loading view is shown before each repository call
 * and hidden in each of its callbacks.
 */
package com.fenlevan.scorpionapp.ui.menu.table.credentials

import android.text.InputType
import android.widget.Toast
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.domain.SingleSignOnRepository
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.fenlevan.scorpionapp.ui.util.views.WrongBrandDialog
import com.melratec.utils.views.LoadingView

class CredentialsLoginView(val onLoginSuccessListener: () -> Unit) {
    private val context = Injector.getInstance().context

    /**
     * The result holds field values in the order the fields are added in init, so index 0 is the
     * email and index 1 is the password.
     */
    private val formDialog = FormDialog(R.string.credentials_add_account, R.string.login_login) { _, result ->
        val email = result[0]
        val password = result[1]

        if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
            Toast.makeText(context, R.string.credentials_invalid_error, Toast.LENGTH_SHORT).show()
        } else {
            // The login runs only when the site list for this email is non-empty.
            isValidUser(email) { valid ->
                if (valid) login(email, password) else Toast.makeText(context, R.string.login_error_no_sites_found, Toast.LENGTH_LONG).show()
            }
        }
    }


    private val loading = LoadingView(context)

    init {
        // The order of these two calls sets the result indices read above.
        formDialog.addField(R.string.prompt_email, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        formDialog.addField(R.string.prompt_password, InputType.TYPE_TEXT_VARIATION_PASSWORD)
        formDialog.show()
    }

    private fun isValidUser(email: String, onResult: (Boolean) -> Unit) {
        loading.show()
        // There are three callbacks: a site list, a wrong-brand case that shows the returned brand
        // or an empty name, and a generic failure toast.
        SingleSignOnRepository.getSites(email, { loading.hide(); onResult(it.isNotEmpty()) }, { loading.hide(); WrongBrandDialog.show(it.brand ?: "") }, { loading.hide(); Toast.makeText(context, R.string.login_error_generic, Toast.LENGTH_SHORT).show() })
    }

    private fun login(email: String, password: String) {
        loading.show()
        AuthRepository.login(email, password) { status, message ->
            loading.hide()
            // Any status other than these three shows no message.
            if (status == AuthRepository.LoginStatus.success) {
                onLoginSuccessListener()
                // The dialog closes only on success, so it stays open for another try after any
                // failed status.
                formDialog.close()
            } else if (status == AuthRepository.LoginStatus.incompleteCredentials) {
                Toast.makeText(context, R.string.credentials_invalid_error, Toast.LENGTH_SHORT).show()
            } else if (status == AuthRepository.LoginStatus.invalidPassword) {
                Toast.makeText(context, message ?: context.getString(R.string.login_error_generic), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
