/*
 * Fixes the TypeReference type argument to a nullable VehiclePosition list.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class JourneyTypeReference19 : TypeReference<List<VehiclePosition>?>()
