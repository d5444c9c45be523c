/*
 * Fixes the TypeReference type argument to a nullable Int.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class JourneyTypeReference2 : TypeReference<Int?>()
