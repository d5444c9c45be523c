/*
 * Opens a three-field change-password form as soon as it is constructed. Pressing save passes the
 * field values to savePressed, which checks them locally before calling
 * UserRepository.updatePassword. On success it stores the new credential for the signed-in user's
 * email and closes the form; on any error it shows a toast and keeps the form open.
 */
package com.fenlevan.scorpionapp.ui.account.setpassword

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.UserRepository
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.melratec.utils.views.DropdownToast

class SetPasswordDialog {

    val settings: SettingsManager = Injector.instance.settings
    /**
     * The values list follows the order of the addField calls in init: old, new, then confirm.
     */
    val formDialog : FormDialog = FormDialog(R.string.set_password_title, R.string.set_password_save_hint, { _ : FormDialog, values : List<String?> ->
        savePressed(values[0], values[1], values[2])
    })

    init {
        formDialog.addField(R.string.set_password_old_password_hint, 16)
        formDialog.addField(R.string.set_password_new_password_hint, 16)
        formDialog.addField(R.string.set_password_confirm_new_password_hint, 16)
        formDialog.show()
    }

    fun savePressed(oldPassword : String?, newPassword : String?, newPasswordConfirm : String?) {
        // If any field is missing, no request is sent and the form stays open.
        if (oldPassword.isNullOrEmpty() || newPassword.isNullOrEmpty() || newPasswordConfirm.isNullOrEmpty()) {
            DropdownToast.show(2, R.string.medical_info_fill_all_error)
        } else if (newPassword != newPasswordConfirm) {
            DropdownToast.show(2, R.string.set_password_different_password_error)
        } else {
            // newPassword is not null here because the first branch already turned away null and
            // empty input.
            UserRepository.updatePassword(oldPassword, newPassword!!, {
                // This throws if settings has no user or that user has no email.
                Injector.instance.credentials.addCredential(settings.user!!.email!!, newPassword)
                formDialog.close()
            }, {
                // A 403 is reported as a wrong old password; any other status code gets the
                // generic error.
                if (it.statusCode != 403) {
                    DropdownToast.show(2, R.string.login_error_generic)
                } else {
                    DropdownToast.show(2, R.string.set_password_wrong_password_error)
                }
            })
        }
    }

}
