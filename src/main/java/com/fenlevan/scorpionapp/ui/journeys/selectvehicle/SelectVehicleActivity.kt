/*
 * Lists vehicles from VehicleRepository so the user can pick one. The choice is returned in two
 * ways: as an activity result and as an app-wide broadcast. Both carry the vehicle as a JSON
 * string under SELECTED_VEHICLE_KEY. SelectVehicleButton relies on the broadcast because it starts
 * this screen without asking for a result.
 */
package com.fenlevan.scorpionapp.ui.journeys.selectvehicle

import android.app.Activity
import android.os.Bundle

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.views.ListActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.ToolbarSearchView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.createIntent

import org.jetbrains.anko.internals.AnkoInternals

class SelectVehicleActivity : ListActivity<Vehicle>() {

    companion object {
        /**
         * Used as the extra key in both the result intent and the broadcast; SelectVehicleButton
         * reads it.
         */
        const val SELECTED_VEHICLE_KEY = "selected_vehicle"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setViewHolder(R.layout.groups_list_item)

        VehicleRepository.getVehicles({
            // The list stays empty until the repository callback delivers vehicles.
            setItems(it)
        }, null)
    }

    override fun toolbar() = CustomToolbar(this,
            getString(R.string.select_vehicle_title),
            BackToolbarButton(this),
            search = ToolbarSearchView(this, listView))

    override fun onItemSelected(item: Vehicle) {
        val selected = item.toJSON().toString()
        val intent = createIntent(null,
                SELECTED_VEHICLE_KEY to selected)
        setResult(Activity.RESULT_OK, intent)
        // This action string must match the IntentFilter registered in SelectVehicleButton.
        App.getInstance().sendBroadcast(
                "broadcast_vehicle_selected",
                SELECTED_VEHICLE_KEY to selected)

        // Closes after a single pick.
        finish()
    }
}
