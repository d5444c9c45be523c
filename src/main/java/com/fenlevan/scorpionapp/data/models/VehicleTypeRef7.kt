/*
 * Subclasses TypeReference with Int, so the argument survives erasure.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypeRef7 : TypeReference<Int>()
