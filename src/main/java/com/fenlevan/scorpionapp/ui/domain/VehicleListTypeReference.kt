/*
 * Subclasses TypeReference with List<Vehicle> as its type argument.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleListTypeReference : TypeReference<List<Vehicle>>()
