/*
 * Fills one row of the vehicles list from a Vehicle: registration, alias with a fallback text, one
 * badge per active mode, and a "none" marker when no badge shows. loadView receives the item as a
 * Searchable and reaches the row's views through the synthetic properties of the row layout.
 */
package com.fenlevan.scorpionapp.ui.vehicles

import android.view.View

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isGarageModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isNoAlertsModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isTransportModeActive
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableViewHolder
import com.melratec.utils.getColor
import com.melratec.utils.getText
import com.melratec.utils.isVisible
import com.melratec.utils.setVisible
import com.melratec.utils.tint

import kotlinx.android.synthetic.main.vehicles_details_list_item.view.*

class VehicleDetailsViewHolder(view: View) : SearchableViewHolder(view) {

    override fun selectionChanged(
        option: Boolean
    ) {
        TODO("not implemented")
    }

    override fun loadView(
        item: Searchable
    ) = with(view) {
        // Smart-casts item to Vehicle for the rest of the block; any other Searchable makes this
        // cast throw ClassCastException.
        item as Vehicle
        registration.text = item.registration
        // Both a null and an empty alias fall back to the placeholder string.
        alias.text = if (item.alias.isNullOrEmpty()) R.string.vehicles_alias_not_set.getText() else item.alias
        noAlertsMode.setVisible(item.isNoAlertsModeActive())
        garageMode.setVisible(item.isGarageModeActive())
        transportMode.setVisible(item.isTransportModeActive())
        // These flags are nullable, so null counts as off just like false.
        zeroSpeedMode.setVisible(item.zeroSpeedMode == true)
        privacyMode.setVisible(item.privacyMode == true)
        immobilisationMode.setVisible(false)
        arrow.tint(R.color.fleet_red.getColor())
        // Reads the visibility set by the calls above, so it must stay after them; for example,
        // with only garage mode active, garageMode is visible and modesNone stays hidden.
        modesNone.setVisible(!noAlertsMode.isVisible &&
                !garageMode.isVisible &&
                !transportMode.isVisible &&
                !zeroSpeedMode.isVisible &&
                !privacyMode.isVisible &&
                !immobilisationMode.isVisible)
    }
}
