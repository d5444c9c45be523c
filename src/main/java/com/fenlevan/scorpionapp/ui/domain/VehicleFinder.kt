/*
 * Finds the vehicle whose id equals id in a list. success receives the first match; otherwise
 * error, if set, receives a 500 "Vehicle not found".
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.models.Vehicle

internal class VehicleFinder(val id: Int, val success: (result: Vehicle) -> Unit, val error: ((error: APIError) -> Unit)?) : (List<Vehicle>) -> Unit {

    override fun invoke(vehicles: List<Vehicle>) {
        val vehicle = vehicles.find { vehicle -> vehicle.id == id }
        if (vehicle != null) {
            success(vehicle)
        } else {
            error?.invoke(APIError("Vehicle not found", 500))
        }
    }

}
