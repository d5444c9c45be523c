/*
 * Opens a one-field form prefilled with the current email as soon as it is constructed. On save it
 * passes the entered text to onUpdated and closes the form.
 */
package com.fenlevan.scorpionapp.ui.settings.accountsettings

import android.text.InputType
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.melratec.utils.views.DropdownToast

class EmailDialog(
    current: String?,
    val onUpdated: (String) -> Unit
) {
    val settings: SettingsManager = Injector.getInstance().settings
    val formDialog: FormDialog = FormDialog(
        titleId = R.string.set_email_title,
        okButtonTextId = R.string.vehicle_details_update
    ) { _, fields ->
        savePressed(fields.first())
    }

    init {
        formDialog.addField(R.string.account_email, InputType.TYPE_CLASS_TEXT, current)
        formDialog.show()
    }

    /**
     * Only a null value is rejected, with an error toast and the form left open; any other text is
     * passed on as entered.
     */
    private fun savePressed(newValue: String?) {
        if (newValue == null) {
            DropdownToast.show(2, R.string.medical_info_fill_all_error)
        } else {
            onUpdated(newValue)
            formDialog.close()
        }
    }
}
