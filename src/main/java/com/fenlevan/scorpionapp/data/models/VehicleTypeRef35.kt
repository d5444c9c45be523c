/*
 * Captures List<VehicleGroup> as a parameterized argument, element type included.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypeRef35 : TypeReference<List<VehicleGroup>>()
