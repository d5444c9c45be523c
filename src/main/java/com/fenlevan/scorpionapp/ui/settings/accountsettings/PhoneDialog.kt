/*
 * Builds a phone-number form with a country-code picker beside a number field, prefills it from
 * the current number and shows it on construction. On save, the picker's code and the field text
 * are joined and parsed with toPhoneNumber. Only a parsable number reaches onUpdated, in
 * +<code><national> form. phoneField and codePicker are initialized before init runs, and init
 * places both in one row and creates formDialog.
 */
package com.fenlevan.scorpionapp.ui.settings.accountsettings

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.LinearLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.FleetTypeFace
import com.fenlevan.scorpionapp.ui.util.extensions.toPhoneNumber
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.fenlevan.scorpionapp.ui.util.views.FormDialogField
import com.hbb20.CountryCodePicker
import com.melratec.utils.addBorder
import com.melratec.utils.getColor
import com.melratec.utils.getText
import com.melratec.utils.toPx
import com.melratec.utils.views.DropdownToast

class PhoneDialog(
    current: String?,
    val onUpdated: (String) -> Unit
) {
    /**
     * The views are built on the application context from Injector, not on an activity.
     */
    private val context: Context = Injector.getInstance().app.context
    private val formDialog: FormDialog

    private val phoneField = FormDialogField(context).apply {
        setText(current)
        setHint(R.string.account_phone.getText())
        setInputType(InputType.TYPE_CLASS_PHONE)
    }

    private val codePicker = CountryCodePicker(context).apply {
        showFlag(false)
        setTextSize(12.toPx())
        setTypeFace(FleetTypeFace.regular)
        setDialogTextColor(R.color.text_gray.getColor())
        setDialogBackgroundColor(R.color.md_white_1000.getColor())
        // The default country comes from App.countryCode; the prefill in init may replace it.
        setDefaultCountryUsingNameCode(App.countryCode)
        setCountryPreference("GB,CA")
        addBorder(R.color.md_white_1000.getColor(), R.color.text_gray.getColor(), 0f)
        setPadding(0, 5.toPx(), 0, 0)
    }

    init {
        // When current parses, the picker takes its country and the field takes its national
        // number. Otherwise the field keeps the raw current text set above, and the picker keeps
        // the default country.
        if (current != null) {
            val phoneNumber = current.toPhoneNumber
            if (phoneNumber != null) {
                // Code 44 is selected by the name code GB rather than by the phone code.
                if (phoneNumber.countryCode == 44) {
                    codePicker.setCountryForNameCode("GB")
                } else {
                    codePicker.setCountryForPhoneCode(phoneNumber.countryCode)
                }
                phoneField.setText(phoneNumber.nationalNumber.toString())
            }
        }

        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(codePicker, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 42.toPx()).apply {
                marginEnd = 20.toPx()
                marginStart = 10.toPx()
                gravity = Gravity.CENTER_VERTICAL
            })
            addView(phoneField, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 42.toPx()).apply {
                marginEnd = 10.toPx()
            })
        }

        // The save lambda ignores the form's field list and reads the two views directly; for
        // example, "+44" and "7700900123" join into "+447700900123".
        formDialog = FormDialog(
            titleId = R.string.vehicle_details_ewm_update_contact,
            okButtonTextId = R.string.common_save
        ) { _, _ ->
            savePressed(codePicker.selectedCountryCodeWithPlus + phoneField.getText())
        }

        formDialog.addView(linearLayout)
        formDialog.show()
    }

    private fun savePressed(newValue: String) {
        val toPhoneNumber = newValue.toPhoneNumber
        if (toPhoneNumber == null) {
            DropdownToast.show(2, R.string.vehicle_details_ewm_error_number)
        } else {
            // The passed string is rebuilt from the parsed parts, not taken from the raw typed
            // text.
            onUpdated("+${toPhoneNumber.countryCode}${toPhoneNumber.nationalNumber}")
            formDialog.close()
        }
    }
}
