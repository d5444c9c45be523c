/*
 * Fixes the TypeReference type argument to a nullable Double.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class JourneyTypeReference9 : TypeReference<Double?>()
