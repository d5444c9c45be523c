/*
 * Holds the state for assigning vehicles to one alert, which is parsed from a JSON string.
 * Construction fetches vehicles, then groups, and only after both answer does it show the alert's
 * stored assignment through selectedOption. selectedId tracks the picked vehicle or group and is
 * set by selectedOption and selectedDropDownItem. save validates it, writes the assignment onto
 * the alert and sends the update, closing the view on success.
 */
package com.fenlevan.scorpionapp.ui.geofences.assignVehicles

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.ui.domain.AlertRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.AlertAssignedVehiclesType
import com.fenlevan.scorpionapp.ui.domain.modelextensions.assignedVehiclesType
import com.fenlevan.scorpionapp.ui.domain.modelextensions.setAllVehiclesAssigned
import com.fenlevan.scorpionapp.ui.domain.modelextensions.setGroupAssigned
import com.fenlevan.scorpionapp.ui.domain.modelextensions.setOneVehicleAssigned

class AssignVehiclesPresenter(private val view: AssignVehiclesContract.View, alertString: String) : AssignVehiclesContract.Presenter {

    // Empty until the fetches answer, so a segment tapped before then, or after a failed fetch,
    // shows an empty dropdown.
    var vehicles: List<Vehicle> = emptyList()
    var groups: List<VehicleGroup> = emptyList()
    val alert: Alert = Alert(jsonOf(alertString))
    /**
     * Id of the picked vehicle or group. Null means nothing is picked yet, which fails validation.
     */
    private var selectedId: Int? = null
    // The option shown last, so that a vehicle lookup answering after another choice is dropped.
    private var shownOption: AlertAssignedVehiclesType? = null

    init {
        view.setAlert(alert)

        // Groups are fetched only after vehicles answer. There are no error callbacks, so a
        // failure in either fetch leaves the initial option unshown.
        VehicleRepository.getVehicles({
            vehicles = it
            VehicleGroupRepository.getVehicleGroups({ groups = it
                selectedOption(alert.assignedVehiclesType)
            }, null)
        }, null)
    }

    override fun selectedDropDownItem(item: Searchable) {
        // The cast follows the selected segment, because the vehicle option fills the dropdown
        // with vehicles and the group option fills it with groups.
        when (view.getOptionSelected()) {
            AlertAssignedVehiclesType.VEHICLE -> selectedId = (item as Vehicle).id
            AlertAssignedVehiclesType.GROUP -> selectedId = (item as VehicleGroup).id
            AlertAssignedVehiclesType.ALL_VEHICLES -> selectedId = 0
        }
    }

    override fun selectedOption(option: AlertAssignedVehiclesType) {
        shownOption = option
        when (option) {
            AlertAssignedVehiclesType.ALL_VEHICLES -> view.showSelectAllVehicles()
            AlertAssignedVehiclesType.VEHICLE -> if (alert.vehicleId == 0) {
                // An alert with no vehicle has none to look up: the dropdown opens with no pick.
                selectedId = null
                view.showSelectOneVehicle(vehicles, null)
            } else {
                // selectedId is cleared and set only when this fetch answers, so saving earlier
                // fails validation.
                selectedId = null
                VehicleRepository.getVehicle(alert.vehicleId, true, {
                    // Example: the user taps the vehicle segment, then taps group before this
                    // answers. shownOption is now GROUP, so the group's selectedId and dropdown
                    // are kept.
                    if (shownOption != AlertAssignedVehiclesType.VEHICLE) return@getVehicle
                    selectedId = it.id
                    view.showSelectOneVehicle(vehicles, it.searchTitle)
                }, null)
            }
            AlertAssignedVehiclesType.GROUP -> {
                // Only the cache is consulted. An unknown or uncached groupId gives null, so no
                // group is picked and the fallback title shows.
                val group = VehicleGroupRepository.getCachedGroup(alert.groupId)
                selectedId = group?.id
                view.showSelectGroup(groups, group?.searchTitle)
            }
        }
    }

    override fun save() {
        if (!validate(view.getOptionSelected())) return
        when (view.getOptionSelected()) {
            AlertAssignedVehiclesType.ALL_VEHICLES -> alert.setAllVehiclesAssigned()
            // validate has just checked that selectedId is not null for this option.
            AlertAssignedVehiclesType.VEHICLE -> alert.setOneVehicleAssigned(selectedId!!)
            AlertAssignedVehiclesType.GROUP -> alert.setGroupAssigned(selectedId!!)
        }
        // The alert is changed in memory before the update is sent. On failure the screen stays
        // open showing the error, and the change remains on this object.
        AlertRepository.updateAlert(alert, { view.close() }, { view.showUpdatingError() })
    }

    /**
     * Returns false and shows the option's own error when no id is picked. All vehicles needs no
     * id.
     */
    private fun validate(option: AlertAssignedVehiclesType): Boolean {
        when (option) {
            AlertAssignedVehiclesType.ALL_VEHICLES -> return true
            AlertAssignedVehiclesType.VEHICLE -> {
                if (selectedId == null) view.showSelectVehicleError()
                return selectedId != null
            }
            AlertAssignedVehiclesType.GROUP -> {
                if (selectedId == null) view.showSelectGroupError()
                return selectedId != null
            }
        }
    }
}
