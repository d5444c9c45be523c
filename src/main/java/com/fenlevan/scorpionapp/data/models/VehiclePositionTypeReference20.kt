/*
 * Subclass fixing TypeReference's argument to Int, kept in its generic superclass signature.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehiclePositionTypeReference20 : TypeReference<Int>()
