/*
 * Fixes the TypeReference type argument to a nullable Vehicle.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class JourneyTypeReference18 : TypeReference<Vehicle?>()
