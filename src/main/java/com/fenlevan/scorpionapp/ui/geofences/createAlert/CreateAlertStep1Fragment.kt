/*
 * Step-one form for a new alert. It loads the geofence list asynchronously into a dropdown and
 * links a country picker to the phone field. Each getter reads the widget's current value on every
 * call, and requireView throws if the view is not created. validate checks every field except
 * email and phone. Reading phone also rewrites the phone field.
 */
package com.fenlevan.scorpionapp.ui.geofences.createAlert

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.ui.domain.GeofenceRepository
import com.fenlevan.scorpionapp.ui.reporting.ReportingDropdownItem
import com.fenlevan.scorpionapp.ui.reporting.ReportingInputItem
import com.fenlevan.scorpionapp.ui.reporting.ReportingSegmentedItem
import com.hbb20.CountryCodePicker
import com.melratec.utils.views.DropdownToast

class CreateAlertStep1Fragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.geofences_create_alert_step_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Until this callback fills the items, nothing can be selected, so geofence stays null and
        // validate fails. The null argument means load errors are not handled here.
        GeofenceRepository.getGeofences({
            requireView().findViewById<ReportingDropdownItem>(R.id.geofence).items = it
        }, null)
        // Registering the phone field lets the picker combine it with the selected country code,
        // which the phone getter reads.
        requireView().findViewById<CountryCodePicker>(R.id.countryPicker)
                .registerCarrierNumberEditText(requireView().findViewById(R.id.phone))
    }

    fun validate(): Boolean {
        // Name, level and activation must be non-null and non-empty, description must be
        // non-empty, and a geofence must be chosen.
        var valid = !name.isNullOrEmpty()
        valid = valid && !getlevel().isNullOrEmpty()
        valid = valid && description.isNotEmpty()
        valid = valid && geofence != null
        valid = valid && !activation.isNullOrEmpty()

        if (!valid) {
            // One generic toast is shown whichever field failed.
            DropdownToast.show(2, getString(R.string.menu_geofences))
        }

        return valid
    }

    val name: String?
        get() = requireView().findViewById<ReportingInputItem>(R.id.name).getValue()

    fun getlevel(): String? = requireView().findViewById<ReportingSegmentedItem>(R.id.level).getSelected()

    val description: String
        get() = requireView().findViewById<EditText>(R.id.description).text.toString()

    val geofence: Geofence?
        get() = requireView().findViewById<ReportingDropdownItem>(R.id.geofence).selected as Geofence?

    val activation: String?
        get() = requireView().findViewById<ReportingSegmentedItem>(R.id.activation).getSelected()

    val email: String
        get() = requireView().findViewById<EditText>(R.id.email).text.toString()

    // Drops a leading trunk zero and returns the full number with a "00" international prefix
    val phone: String?
        get() {
            val phoneText = requireView().findViewById<EditText>(R.id.phone).text.toString()
            // Blank text is left alone. Only one leading zero is removed per read, so "0612"
            // becomes "612", and the new text is written back into the field.
            if (phoneText.isNotBlank())
                requireView().findViewById<EditText>(R.id.phone).text = SpannableStringBuilder(
                        phoneText.removePrefix("0"))

            // A leading "+" becomes "00", and the result is null if the picker gives no full
            // number.
            return requireView().findViewById<CountryCodePicker>(R.id.countryPicker).formattedFullNumber?.replace("+", "00")
        }
}
