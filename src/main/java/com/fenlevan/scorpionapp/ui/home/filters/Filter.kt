/*
 * Holds one shared filter for the vehicle list. It has four status flags, all true by default, and
 * an optional vehicle group. The private constructor leaves the companion instance as the only
 * Filter, so edits made by FiltersDialog apply wherever the instance is read. filter() then keeps
 * only the vehicles whose status is still switched on and that belong to the group, if one is set.
 */
package com.fenlevan.scorpionapp.ui.home.filters

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.data.models.VehiclePosition

class Filter private constructor() {

    /**
     * Setting a flag to false hides vehicles with the matching status. For example, moving = false
     * drops every vehicle whose status is MOVING.
     */
    var moving = true

    var idle = true

    var ignition = true

    var parked = true

    var vehicleGroup: VehicleGroup? = null

    /**
     * With the defaults (all flags true, no group) this is false, and filter() returns its input
     * unchanged.
     */
    val isFiltered: Boolean
        get() = !this.moving || !this.idle || !this.ignition || !this.parked || this.vehicleGroup != null

    fun filter(vehicles: List<Vehicle>): List<Vehicle> {
        return if (this.isFiltered || this.vehicleGroup != null) {
            vehicles.filter { it.let(this::filtersVehicle) }
        } else {
            vehicles
        }
    }

    fun setBooleans(moving: Boolean, idle: Boolean, ignition: Boolean, parked: Boolean) {
        this.moving = moving
        this.idle = idle
        this.ignition = ignition
        this.parked = parked
    }

    private fun filtersVehicle(vehicle: Vehicle): Boolean {
        // A vehicle with no position has a null status, so none of the status checks below remove
        // it; only the group check can.
        val status = vehicle.position?.status

        if (!this.moving && status == VehiclePosition.VehicleStatus.MOVING) {
            return false
        }
        if (!this.idle && status == VehiclePosition.VehicleStatus.IDLE) {
            return false
        }
        if (!this.ignition && status == VehiclePosition.VehicleStatus.IGNITION) {
            return false
        }
        if (!this.parked && status == VehiclePosition.VehicleStatus.PARKED) {
            return false
        }
        val vehicleGroup = this.vehicleGroup
        if (vehicleGroup != null && !vehicleGroup.contains(vehicle)) {
            return false
        }
        return true
    }

    override fun toString(): String {
        return "Moving: " + moving + " idle: " + idle + " ignition: " + ignition + " parked: " + parked + " vehicle group " + vehicleGroup
    }

    companion object {
        val instance = Filter()
    }
}
