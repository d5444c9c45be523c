package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

/**
 * Each press moves to the next order: DEFAULT, HIGH_TO_LOW, LOW_TO_HIGH, then DEFAULT again.
 */
enum class VehicleJourneysOrderBy {
    DEFAULT, HIGH_TO_LOW, LOW_TO_HIGH;

    fun nextOrder(): VehicleJourneysOrderBy = values()[(ordinal + 1) % values().size]
}
