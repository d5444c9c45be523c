/*
 * Wraps a Vehicle with a mutable selected flag for the selection list, and searches by the
 * vehicle's own searchTitle.
 */
package com.fenlevan.scorpionapp.ui.settings.groups.newgroup

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle

data class SelectableVehicle(var vehicle: Vehicle, var selected: Boolean) : Searchable {
    override val searchTitle: String?
        get() = vehicle.searchTitle
}
