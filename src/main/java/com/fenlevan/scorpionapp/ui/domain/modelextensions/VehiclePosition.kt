/*
 * Coordinate helpers: isNull treats exactly 0,0 as no position, and distance wraps both points in
 * Android Location objects to get the distance in metres.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import android.location.Location
import com.fenlevan.scorpionapp.data.models.VehiclePosition

fun VehiclePosition.isNull(): Boolean {
    return lat == 0.0 && lng == 0.0
}

fun VehiclePosition.distance(to: VehiclePosition): Float {
    val vehicleStart = Location("").apply {
        latitude = lat
        longitude = lng
    }
    val vehicleEnd = Location("").apply {
        latitude = to.lat
        longitude = to.lng
    }

    return vehicleStart.distanceTo(vehicleEnd)
}
