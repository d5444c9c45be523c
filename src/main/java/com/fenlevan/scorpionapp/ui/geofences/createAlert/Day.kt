/*
 * Holds one weekday's mutable time window, which defaults to the start and end of the current day.
 */
package com.fenlevan.scorpionapp.ui.geofences.createAlert

import com.melratec.utils.getEndOfDay
import com.melratec.utils.getStartOfDay
import java.util.Date

data class Day(var startDate: Date = getStartOfDay(Date()) ,var endDate: Date  = getEndOfDay(Date()), val weekDay: String)
