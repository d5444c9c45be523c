package com.fenlevan.scorpionapp.ui.domain.modelextensions

/**
 * The ordinal is the index of the segment that shows the option.
 */
enum class AlertAssignedVehiclesType {
    ALL_VEHICLES,
    VEHICLE,
    GROUP
}
