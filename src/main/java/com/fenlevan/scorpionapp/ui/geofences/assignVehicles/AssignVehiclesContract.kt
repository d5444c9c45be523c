/*
 * Lets the user choose which vehicles an alert covers: all vehicles, one vehicle or a group,
 * picked from a dropdown where needed, then saved.
 */
package com.fenlevan.scorpionapp.ui.geofences.assignVehicles

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.domain.modelextensions.AlertAssignedVehiclesType

interface AssignVehiclesContract {

    interface Presenter {
        fun selectedDropDownItem(item: Searchable)
        fun selectedOption(option: AlertAssignedVehiclesType)
        fun save()
    }

    interface View {
        fun setAlert(alert: Alert)
        fun showSelectAllVehicles()
        /**
         * selected may be null when nothing has been chosen yet.
         */
        fun showSelectOneVehicle(dropDownData: List<Searchable>, selected: String?)
        fun showSelectGroup(dropDownData: List<Searchable>, selected: String?)
        /**
         * Read back by the presenter, so the view holds which option is active.
         */
        fun getOptionSelected(): AlertAssignedVehiclesType
        fun showSelectVehicleError()
        fun showSelectGroupError()
        fun showUpdatingError()
        fun close()
    }
}
