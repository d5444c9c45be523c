/*
 * A TypeReference subclass capturing Vehicle for VehicleRepositoryUpdateZeroSpeed1's list branch.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleRepositoryUpdateZeroSpeed1VehicleType : TypeReference<Vehicle>()
