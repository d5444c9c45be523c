/*
 * Fixes the TypeReference type argument to a nullable Long.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class JourneyTypeReference14 : TypeReference<Long?>()
