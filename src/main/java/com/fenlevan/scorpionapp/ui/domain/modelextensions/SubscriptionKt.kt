/*
 * Turns the yyyy-MM-dd start and end strings into timestamps through Calendar helpers, giving null
 * when a string is null or empty.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.models.Subscription
import com.melratec.utils.from
import com.melratec.utils.getTimestamp
import java.util.Calendar

val Subscription.timeFormat: String get() = "yyyy-MM-dd"

val Subscription.startTimestamp: Long? get() = if (start.isNullOrEmpty()) null
else Calendar.getInstance().from(start, timeFormat).getTimestamp()

val Subscription.endTimestamp: Long? get() = if (end.isNullOrEmpty()) null
else Calendar.getInstance().from(end, timeFormat).getTimestamp()
