/*
 * Captures List<Vehicle> as a generic type for GetVehiclesSuccess's reflection.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.TypeReference

class GetVehiclesTypeRef : TypeReference<List<Vehicle>>()
