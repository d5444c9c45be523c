package com.melratec.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

//region PARSING

val Long.expired : Boolean
    get() = this < Date().timestamp

@JvmName("expiredOf")
fun Long.getExpired() = expired

/**
 * Input is whole seconds; it is scaled to milliseconds for Date.
 */
val Long.timestampCalendar : Calendar
    get() = Date(this * 1000).calendar

@JvmName("timestampCalendarOf")
fun Long.getTimestampCalendar() = timestampCalendar

/**
 * Adds the default zone's offset, returned by getOffset in milliseconds, as seconds.
 */
val Long.utc : Long
    get() = this + TimeZone.getDefault().getOffset(this * 1000) / 1000

fun Long.timestampToWeekDay() : String
        = this.timestampFormat("E")

fun Long.timestampToDay() : String
        = this.timestampFormat("dd")

fun Long.timestampToTime() : String
        = this.timestampFormat("HH:mm:ss")

fun Long.timestampToFullDate() : String
        = this.timestampFormat("dd/MM/yy HH:mm:ss")

fun Long.timestampToShortDate() : String
        = this.timestampFormat("dd/MM/yy")

/**
 * Hours do not wrap at 24. Example: 3725 gives "1:02:05".
 */
fun Long.secondsRangeToTime() : String
        = String.format("%d:%02d:%02d", this / 3600, (this % 3600) / 60, this % 60)

/**
 * Example: 3725 gives "1h 2m 5s". With zero hours the text starts with a space (65 gives " 1m
 * 5s"), and seconds always appear, even as "0s".
 */
fun Long.secondsRangeToHmsTime() : String {
    val h = this / 3600
    val m = (this % 3600) / 60
    val s = this % 60

    var result = ""
    if (h > 0) result = "${h}h"
    if (m > 0) result += " ${m}m"

    result += " ${s}s"
    return result
}

/**
 * Timestamp to string date
 *
 * @param format
 * @see SimpleDateFormat
 * @return
 */
fun Long.timestampFormat(format : String)
        = Date(this * 1000).format(format)

/**
 * Day first with dashes, the same as Date.toISO.
 */
fun Long.timestampToISO()
        = this.timestampFormat("dd-MM-yyyy")

/**
 * Date format
 *
 * @param format
 * @see SimpleDateFormat
 * @return
 */
fun Date.format(format : String) : String = SimpleDateFormat(format, Locale.getDefault())
    .format(this)

/**
 * toLong throws NumberFormatException on empty or non-numeric text.
 */
val String.utc : String
    get() = this.toLong().utc.toString()

@JvmName("utcOf")
fun String.getUtc() = utc

/**
 * Goes through whole seconds, so milliseconds are dropped.
 */
val Date.utc : Date
    get() = Date(timestamp.utc * 1000)

/**
 * Calculates delta between date and now
 * @return difference between timestamps in milliseconds
 */
val Date.msUntilNow: Long
    get() = Date().time - this.time

@JvmName("msUntilNowOf")
fun Date.getMsUntilNow() = msUntilNow

/**
 * Date to string, format HH:mm:ss
 *
 * @return
 */
fun Date.toTime() : String = format("HH:mm:ss")
fun Date.toShortTime() : String = format("HH:mm")

/**
 * Date to string, format dd-MM-yyyy
 *
 * @return
 */
fun Date.toISO() : String = format("dd-MM-yyyy")

//endregion

//region DATE

/**
 * Checks if two dates are on the same calendar day; named apart from equals, which Date's own
 * member would shadow
 *
 * @param date Date

 * @return boolean
 */
infix fun Date.sameDate(date : Date) =
    calendar.let { curDate ->
        date.calendar.let { inputDate ->
            curDate[Calendar.YEAR] == inputDate[Calendar.YEAR]
            &&
            curDate[Calendar.DAY_OF_YEAR] == inputDate[Calendar.DAY_OF_YEAR]
        }
    }

/**
 * Checks if two dates are in the same month
 *
 * @param date
 * @return
 */
fun Date.sameMonth(date : Date)
        = this.calendar[Calendar.MONTH] == date.calendar[Calendar.MONTH]

/**
 * Checks if two dates are in the same day of year
 *
 * @param date
 * @return
 */
fun Date.sameDay(date : Date)
        = this.calendar[Calendar.DAY_OF_YEAR] == date.calendar[Calendar.DAY_OF_YEAR]

/**
 * Returns new date with same date and new defined hour and minute
 *
 * @param hours
 * @param minutes
 * @return
 */
fun Date.fromHoursMinutes(hours : Int, minutes : Int) : Date
        = this.calendar.apply {
    // Seconds and milliseconds keep their old values.
    this[Calendar.HOUR_OF_DAY] = hours
    this[Calendar.MINUTE] = minutes
}.time

/**
 * Returns date in UNIX Timestamp format
 *
 * @return
 */
val Date.timestamp
    get() = this.calendar.timeInMillis / 1000

@JvmName("timestampOf")
fun Date.getTimestamp() = timestamp

val Date.startOfDayTimestamp
    get() = this.startOfDay.timestamp

@JvmName("startOfDayTimestampOf")
fun Date.getStartOfDayTimestamp() = startOfDayTimestamp

/**
 * Returns date with start of day
 *
 * @return
 */
val Date.startOfDay : Date
    get() = this.calendar.apply {
        // All four fields are cleared so the result is exactly local midnight.
        this[Calendar.HOUR_OF_DAY] = 0
        this[Calendar.MINUTE] = 0
        this[Calendar.SECOND] = 0
        this[Calendar.MILLISECOND] = 0
    }.time

/**
 * Dividing to seconds drops the sub-second part, giving 23:59:59 local time.
 */
val Date.endOfDayTimestamp
    get() = this.endOfDay.timestamp

@JvmName("endOfDayTimestampOf")
fun Date.getEndOfDayTimestamp() = endOfDayTimestamp

/**
 * Returns date with end of day
 *
 * @return
 */
val Date.endOfDay : Date
    get() = this.calendar.apply {
        this[Calendar.HOUR_OF_DAY] = 23
        this[Calendar.MINUTE] = 59
        this[Calendar.SECOND] = 59
        this[Calendar.MILLISECOND] = 999
    }.time

/**
 * Returns date in Calendar format
 *
 * @return
 */
val Date.calendar : Calendar
    get() {
        // A fresh instance in the default zone on every call. Callers such as startOfDay mutate it
        // with apply without touching the receiver Date.
        val calendar = Calendar.getInstance()
        with (calendar) {
            time = this@calendar
        }
        return calendar
    }

@JvmName("calendarOf")
fun Date.getCalendar() = calendar

/**
 * The day rolls over into the next month or year. Time of day is kept, so across a daylight-saving
 * change the gap can be 23 or 25 hours.
 */
val Date.nextDay : Date
    get() = this.calendar.apply {
        add(Calendar.DAY_OF_MONTH, 1)
    }.timeInMillis.let {
        Date(it)
    }

//endregion

val Date.expired : Boolean
    get() = this.timestamp < Date().timestamp

//region Calendar

/**
 * Returns calendar in UNIX Timestamp format
 *
 * @return
 */
val Calendar.timestamp
    get() = this.timeInMillis / 1000

@JvmName("timestampOf")
fun Calendar.getTimestamp() = timestamp

/**
 * Builds calendar from date parts: Year, Month, Day, Hour, Minute and Second
 *
 * @param year
 * @param monthOfYear
 * @param dayOfMonth
 * @param hourOfDay
 * @param minute
 * @param second
 * @return
 */
fun Calendar.from(year : Int, monthOfYear : Int, dayOfMonth : Int, hourOfDay : Int, minute : Int, second : Int)
        : Calendar
        = this.apply {
        // monthOfYear is zero-based like Calendar.MONTH. Milliseconds keep their previous value.
        this.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, second)
    }

/**
 * Builds calendar from String date and string date's format
 *
 * @param string
 * @param format
 * @see SimpleDateFormat
 * @return
 */
fun Calendar.from(string : String?, format : String)
        : Calendar = this.apply {
    // Text that does not match the format throws, and the calendar is left unchanged.
    this.time = SimpleDateFormat(format, Locale.getDefault()).parse(string)
}

/**
 * Calendar to string in format dd/MM/yy HH:mm:ss
 *
 * @return
 */
fun Calendar.fullDate() : String = (timeInMillis / 1000)
    .timestampToFullDate()

/**
 * Calendar to formatted string
 *
 * @param format
 * @see SimpleDateFormat
 * @return
 */
fun Calendar.format(format : String) : String = (timeInMillis / 1000).timestampFormat(format)

/**
 * Four-digit year, unlike the two-digit yy written by fullDate.
 */
fun Calendar.fromFullDate(string : String): Calendar? = try {
    from(string, "dd/MM/yyyy HH:mm:ss")
} catch (e : Exception) {
    // Every failure, including a parse error, gives null instead of throwing.
    null
}

/**
 * Int arithmetic overflows beyond about 24855 days. Example: 2 adds 172800. Daylight-saving shifts
 * are ignored.
 */
fun Long.timestampAddDays(days : Int) = this + days * 24 * 3600

//endregion
