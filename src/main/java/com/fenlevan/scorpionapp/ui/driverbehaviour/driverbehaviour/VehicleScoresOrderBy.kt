package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

/**
 * Each press moves to the next order: DEFAULT, HIGH_TO_LOW, LOW_TO_HIGH, then DEFAULT again.
 */
enum class VehicleScoresOrderBy {
    DEFAULT, HIGH_TO_LOW, LOW_TO_HIGH;

    fun nextOrder(): VehicleScoresOrderBy = values()[(ordinal + 1) % values().size]
}
