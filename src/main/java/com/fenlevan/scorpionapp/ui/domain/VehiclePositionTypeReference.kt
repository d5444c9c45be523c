/*
 * Subclasses TypeReference with VehiclePosition as its type argument, giving a reusable named
 * instance.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.data.util.TypeReference

class VehiclePositionTypeReference : TypeReference<VehiclePosition>()
