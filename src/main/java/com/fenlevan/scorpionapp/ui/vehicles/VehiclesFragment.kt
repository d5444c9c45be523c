/*
 * Shows the vehicle list from VehicleRepository, narrowed by the optional filterVehicles, and
 * opens a vehicle's details when one is selected. refreshList reloads on view creation, on onShow
 * and when the details screen returns RESULT_OK. Each reload replaces the items with the filtered
 * result.
 */
package com.fenlevan.scorpionapp.ui.vehicles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.filter
import com.fenlevan.scorpionapp.ui.util.views.ListFragment
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableViewHolder
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.ToolbarSearchView
import com.fenlevan.scorpionapp.ui.vehicle.details.VehicleDetailsActivity
import com.melratec.utils.getText

import org.jetbrains.anko.internals.AnkoInternals

class VehiclesFragment : ListFragment<Vehicle>() {
    /**
     * Set by VehiclesActivity before it calls refreshList, and passed to the filter extension on
     * every reload.
     */
    var filterVehicles: List<Vehicle>? = null

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        // The cast lets the row class be passed where the base SearchableViewHolder class is
        // expected.
        setViewHolder(
            R.layout.vehicles_details_list_item,
            VehicleDetailsViewHolder::class.java as Class<SearchableViewHolder>
        )

        refreshList()
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(
        activity!! as Activity,
        R.string.menu_vehicles.getText(),
        search = ToolbarSearchView(
            activity!! as Context,
            listView
        )
    )

    override fun onShow() {
        super.onShow()
        refreshList()
    }

    override fun onItemSelected(
        item: Vehicle
    ) {
        activity?.let {
            // The vehicle travels as its JSON string under "vehicle". Request code 0 is not
            // checked in onActivityResult, which reacts to the result code alone.
            startActivityForResult(
                AnkoInternals.createIntent(it, VehicleDetailsActivity::class.java, arrayOf("vehicle" to item.toJSON().toString())),
                0
            )
        }
    }

    fun refreshList() {
        // Errors are ignored, so a failed load keeps the current items.
        VehicleRepository.getVehicles(
            success = { vehicles ->
                setItems(vehicles.filter(filterVehicles))
            },
            error = { }
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )

        if (resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }
}
