/*
 * Lists the user's vehicles with their subscription state and leads to a plan purchase screen.
 * onCreate wires the list adapter, then loads vehicles from VehicleRepository and shows them with
 * a count. A row's buy button calls openPlans, which starts SubscriptionPlansActivity with the
 * vehicle as JSON.
 */
package com.fenlevan.scorpionapp.ui.payments

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getActivity
import org.jetbrains.anko.internals.AnkoInternals

class SubscriptionsActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscriptions)
        // Each row gets a SubscriptionsViewHolder whose buy callback routes back to openPlans; the
        // last lambda is left empty.
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            .setAdapter(
                R.layout.subscriptions_list_item,
                { SubscriptionsViewHolder(it) { vehicle -> openPlans(vehicle) } },
                { })
        // The utility helpers are qualified so that the Context members of the same name are not picked
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            .setAlternateBackground(Pair(com.melratec.utils.getColor(R.color.subscriptions_background),
                com.melratec.utils.getColor(R.color.md_white_1000)))
        // On success the header shows the count followed by a label, so 3 vehicles gives "3 " plus
        // the search_vehicles_shown text, and the list is filled; on failure a generic error is
        // shown.
        VehicleRepository.getVehicles({
            vehicles ->
            findViewById<TextView>(R.id.vehiclesText).text =
                "${vehicles.size} ${com.melratec.utils.getText(R.string.search_vehicles_shown)}"
            findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setItems(vehicles)
        }, {showErrorGeneric()})
     }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(
            getActivity(this) as AppCompatActivity,
            com.melratec.utils.getText(R.string.subscriptions_title),
            BackToolbarButton(this))
    }

    /**
     * The vehicle travels as a JSON string under VEHICLE_KEY rather than as an object.
     */
    fun openPlans(vehicle: Vehicle){
        AnkoInternals.internalStartActivity(this, SubscriptionPlansActivity::class.java,
            arrayOf(SubscriptionPlansActivity.VEHICLE_KEY to vehicle.toJSON().toString()))
    }

}
