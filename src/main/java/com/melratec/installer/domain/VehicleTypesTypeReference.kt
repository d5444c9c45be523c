/*
 * Declares a type reference carrying List<SeriesXVehicleType> for GetVehicleTypesCallback's
 * element lookup.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVehicleType
import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypesTypeReference : TypeReference<List<SeriesXVehicleType>>()
