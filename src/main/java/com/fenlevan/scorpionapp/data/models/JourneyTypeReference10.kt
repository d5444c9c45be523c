/*
 * Fixes the TypeReference type argument to a nullable String.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class JourneyTypeReference10 : TypeReference<String?>()
