/*
 * Names DriverStats as the type argument of a TypeReference subclass.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.DriverStats
import com.fenlevan.scorpionapp.data.util.TypeReference

internal class StatsDriverStatsTypeToken : TypeReference<DriverStats>()
