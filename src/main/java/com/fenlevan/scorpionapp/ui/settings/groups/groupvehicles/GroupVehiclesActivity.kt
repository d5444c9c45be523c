/*
 * Shows a searchable list of the vehicles in one vehicle group and opens a vehicle's screen when
 * one is tapped. The group id comes from the launching intent's "vehicleGroupId" extra. It is read
 * only after the custom toolbar finishes building. That step sets the toolbar title from the
 * cached group and loads the vehicles that belong to the group.
 */
package com.fenlevan.scorpionapp.ui.settings.groups.groupvehicles

import android.os.Bundle

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.settings.groups.newgroup.VehicleViewHolder
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.ToolbarSearchView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.vehicles.vehicle.VehicleActivity
import com.melratec.utils.getColor

import org.jetbrains.anko.startActivity

class GroupVehiclesActivity : BaseActivity() {

    /**
     * Stays 0 until setVehicleGroupId runs, so a tap before then passes 0 as the group id.
     */
    var groupId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.search_group_vehicles)

        findViewById<SearchableListView>(R.id.listView).setSearchableListItemListener { item, _ ->
            openVehicleScreen(item as Vehicle)
        }
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(this, getString(R.string.account_title), BackToolbarButton(this),
                search = ToolbarSearchView(this, findViewById<SearchableListView>(R.id.listView))).apply {
            // Runs after the toolbar exists, because setVehicleGroupId dereferences customToolbar
            // with !!.
            setCustomToolbarFinishedBuilding {
                // With no extra in the intent, group id 0 is used.
                setVehicleGroupId(intent.getIntExtra("vehicleGroupId", 0))
            }
        }
    }

    fun setVehicleGroupId(groupId: Int) {
        this.groupId = groupId
        val group = VehicleGroupRepository.getCachedGroup(this.groupId)
        // Throws if the group is not in the cache or has no name.
        customToolbar!!.setTitle(group!!.name!!)
        // Fetches every vehicle, then keeps only those the group contains before showing them.
        VehicleRepository.getVehicles({ vehicles -> showItems(vehicles.filter { group.contains(it) }) }, null)
    }

    fun showItems(items: List<Searchable>) {
        findViewById<SearchableListView>(R.id.listView).setItems(items, false, layoutId = R.layout.vehicles_list_item, alternateBackgroundColor = R.color.md_white_1000.getColor(),
                viewHolder = { itemView -> VehicleViewHolder(itemView) })
    }

    fun openVehicleScreen(vehicle: Vehicle) {
        // Passes the stored group id along with the tapped vehicle's id.
        startActivity<VehicleActivity>("vehicleId" to vehicle.id, "groupId" to groupId)
    }

}
