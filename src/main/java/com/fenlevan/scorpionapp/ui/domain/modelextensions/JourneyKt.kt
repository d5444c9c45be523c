/*
 * Derives display values from a Journey: movement and total duration, formatted fuel and CO2, and
 * a thinned route that keeps each position found by jumping forward past a distance threshold.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.VehiclePosition

// Thins out the positions so consecutive kept points are at least (distance in metres / size) apart.
fun Journey.reduce(size: Int) {
    if (positions.isNullOrEmpty()) return
    // For example, 12.0 km with size 4 gives a 3000 m threshold. A null distance gives 0, so any
    // point at a nonzero distance counts as the next one.
    val distance = (this.distance ?: 0.0) * 1000 / size
    var position: VehiclePosition? = positions!!.first()
    val result = mutableListOf<VehiclePosition>()
    while (position != null) {
        result.add(position)
        position = positions?.firstPosition(position, distance)
    }
    positions = result
}

val Journey.movement: Long get() = duration - (totalIdleTime ?: 0L)

val Journey.duration: Long get() = (endTime ?: 0L) - (startTime ?: 0L)

val Journey.fuelFormatted: String get() = fuelUsedLitres?.let {"$it ltr"} ?: "N/A"

val Journey.co2Formatted: String get() = co2?.let {"$it kg"} ?: "N/A"

fun List<VehiclePosition>.firstPosition(from: VehiclePosition, distance: Double): VehiclePosition? {
    var result: VehiclePosition? = from
    while (result != null) {
        if (from.distance(result) > distance) break
        result = this.getOrNull(indexOf(result) + 1)
    }
    return result
}
