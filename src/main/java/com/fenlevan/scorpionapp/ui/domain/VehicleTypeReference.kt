/*
 * Supplies the Vehicle type argument whose type VehicleResponseHandler reads.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypeReference : TypeReference<Vehicle>()
