/*
 * Subclass fixing TypeReference's argument to Double, readable through reflection on its
 * superclass.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehiclePositionTypeReference10 : TypeReference<Double>()
