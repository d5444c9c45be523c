package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.util.TypeReference

/**
 * Subclassing records List<JourneyCalendarDay> in the generic superclass, readable at runtime.
 */
internal class JourneyCalendarListTypeToken : TypeReference<List<JourneyCalendarDay>>()
