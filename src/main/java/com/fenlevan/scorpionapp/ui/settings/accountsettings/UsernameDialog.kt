/*
 * Shows a form pre-filled with the first and last names as soon as it is constructed, and passes
 * the entered pair to onUpdated when the user saves. The save callback goes through savePressed,
 * which keeps the form open and shows an error toast when either value is null.
 */
package com.fenlevan.scorpionapp.ui.settings.accountsettings

import android.text.InputType
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.melratec.utils.views.DropdownToast

class UsernameDialog(firstName: String?, lastName: String?, val onUpdated: (String, String) -> Unit) {
    val settings: SettingsManager = Injector.getInstance().settings
    val formDialog = FormDialog(R.string.set_user_name, R.string.vehicle_details_update, {_, values->savePressed(values.first(), values.last())})

    init {
        // The first-name field is added before the last-name field, so the save callback can read
        // them as values.first() and values.last().
        formDialog.addField(R.string.set_user_first_name, InputType.TYPE_CLASS_TEXT, firstName)
        formDialog.addField(R.string.set_user_last_name, InputType.TYPE_CLASS_TEXT, lastName)
        formDialog.show()
    }

    private fun savePressed(firstName: String?, lastName: String?) {
        firstName?.let {firstNameNotNull ->
            lastName?.let { lastNameNotNull ->
                onUpdated(firstNameNotNull, lastNameNotNull)
                formDialog.close()
            } ?: DropdownToast.show(2, R.string.medical_info_fill_all_error)
        } ?: DropdownToast.show(2, R.string.medical_info_fill_all_error)
    }
}
