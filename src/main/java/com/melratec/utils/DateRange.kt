/*
 * Holds a from/to range in seconds and exposes each end as a millisecond-based Date.
 */
package com.melratec.utils

import java.util.Date

data class DateRange(
    var from: Long,
    var to: Long
) {
    val fromDate: Date
    get() = Date(from * 1000)

    val toDate: Date
    get() = Date(to * 1000)
}
