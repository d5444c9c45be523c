/*
 * On construction, opens a one-field form for a new odometer reading and passes the parsed number
 * to onUpdated.
 */
package com.fenlevan.scorpionapp.ui.vehicle.details

import android.text.InputType
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.melratec.utils.views.DropdownToast

class OdometerDialog(current: Double?, val onUpdated: (Double) -> Unit) {
    val settings: SettingsManager = Injector.instance.settings
    val formDialog = FormDialog(R.string.vehicle_details_update_odometer, R.string.vehicle_details_update) { _, values ->
        savePressed(values.first()?.toDoubleOrNull())
    }

    init {
        // The label follows the user's distance unit. The field is prefilled with current, for
        // example 12345.0, or left empty when current is null.
        formDialog.addField(
                if (settings.units == User.DistanceUnits.KMS) R.string.account_units_km else R.string.account_units_mi,
                InputType.TYPE_CLASS_NUMBER,
                current?.toString()
        )

        formDialog.show()
    }

    private fun savePressed(newValue: Double?) {
        // Empty or non-numeric text parses to null, which shows an error toast and keeps the
        // dialog open.
        if (newValue == null) {
            DropdownToast.show(2, R.string.medical_info_fill_all_error)
        } else {
            onUpdated(newValue)

            formDialog.close()
        }

    }
}
