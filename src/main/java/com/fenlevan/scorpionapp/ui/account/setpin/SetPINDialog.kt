/*
 * Shows a two-field PIN form as soon as the object is built. On save, the PIN is stored in
 * settings only when both fields are filled and equal, and the listener then gets true. Dismissing
 * the dialog reports false.
 */
package com.fenlevan.scorpionapp.ui.account.setpin

import android.text.InputType
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.melratec.utils.views.DropdownToast

class SetPINDialog(
    val onPINSetListener: ((Boolean) -> Unit)? = null
) {

    val settings: SettingsManager = Injector.getInstance().settings

    /**
     * The list order matches the addField calls below: index 0 is the new PIN, index 1 the
     * confirmation.
     */
    val formDialog = FormDialog(R.string.set_pin_title, R.string.set_pin_save_hint) { _, list ->
        savePressed(list[0], list[1])
    }.apply {
        addField(R.string.set_pin_new_pin_hint, InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        addField(R.string.set_pin_confirm_new_pin_hint, InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        setOnDismissListener {
            onPINSetListener?.invoke(false)
        }
    }

    /**
     * Init runs after the property initializers, so formDialog is already built when shown.
     */
    init {
        formDialog.show()
    }

    fun savePressed(newPIN: String?, newPINConfirm: String?) {
        if (newPIN.isNullOrEmpty() || newPINConfirm.isNullOrEmpty()) {
            DropdownToast.show(2, R.string.medical_info_fill_all_error)
            return
        }
        // For example, "1234" against "1243" shows an error and leaves the dialog open for another
        // try.
        if (newPIN != newPINConfirm) {
            DropdownToast.show(2, R.string.set_pin_different_pin_error)
            return
        }

        settings.pin = newPIN
        onPINSetListener?.invoke(true)
        formDialog.close()
    }

}
