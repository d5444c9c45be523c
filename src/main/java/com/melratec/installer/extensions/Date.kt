/*
 * Converts between Unix timestamps in seconds, Date and Calendar, and formats them with
 * SimpleDateFormat in the default locale. It also computes day boundaries and day comparisons.
 * Timestamps are multiplied by 1000 into a Date and divided by 1000 back, so milliseconds are
 * dropped. Every Date helper goes through getCalendar, which builds a fresh Calendar, so changing
 * it leaves the receiver unchanged.
 */
package com.melratec.installer.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * E gives the abbreviated weekday name in the default locale.
 */
fun Long.timestampToWeekDay(): String = timestampFormat("E")
fun Long.timestampToDay(): String = timestampFormat("dd")
fun Long.timestampToTime(): String = timestampFormat("HH:mm:ss")
fun Long.timestampToFullDate(): String = timestampFormat("dd/MM/yyyy HH:mm:ss")

/**
 * Splits a duration in seconds: 3725 gives 1:02:05. Hours are not wrapped, so 90000 gives
 * 25:00:00.
 */
fun Long.secondsRangeToTime(): String
        = String.format("%d:%02d:%02d", this / 3600, this % 3600 / 60, this % 60)

fun Long.timestampFormat(format: String): String = Date(this * 1000).format(format)

fun Long.getTimestampCalendar(): Calendar = Date(this * 1000).getCalendar()

// Receiver is in seconds, the time zone offset is looked up in milliseconds
fun Long.getUtc(): Long = this + (TimeZone.getDefault().getOffset(this * 1000) / 1000)

fun Date.format(format: String): String
        = SimpleDateFormat(format, Locale.getDefault()).format(this)

/**
 * toLong throws NumberFormatException when the string is not a whole number.
 */
fun String.getUtc(): String = this.toLong().getUtc().toString()

/**
 * Goes through seconds, so the receiver's milliseconds are lost before the offset is added.
 */
fun Date.getUtc(): Date = Date(this.getTimestamp().getUtc() * 1000)

fun Date.toTime(): String = format("HH:mm:ss")

fun Date.toShortTime(): String = format("HH:mm")

/**
 * Same calendar day: compares year and day of year, ignoring the time. Named apart from equals,
 * which Date's own member would shadow.
 */
fun Date.sameDate(date: Date)
        = getCalendar().get(Calendar.YEAR) == date.getCalendar().get(Calendar.YEAR) &&
        getCalendar().get(Calendar.DAY_OF_YEAR) == date.getCalendar().get(Calendar.DAY_OF_YEAR)

/**
 * Only the month field is compared, so the same month in different years counts as equal.
 */
fun Date.sameMonth(date: Date)
        = getCalendar().get(Calendar.MONTH) == date.getCalendar().get(Calendar.MONTH)

/**
 * Only the day of year is compared, so the same date in different years counts as equal.
 */
fun Date.sameDay(date: Date)
        = getCalendar().get(Calendar.DAY_OF_YEAR) == date.getCalendar().get(Calendar.DAY_OF_YEAR)

/**
 * Seconds and milliseconds of the receiver are kept.
 */
fun Date.fromHoursMinutes(hours: Int, minutes: Int) =
    getCalendar().let {
        it.set(Calendar.HOUR_OF_DAY, hours)
        it.set(Calendar.MINUTE, minutes)
        it.time
    }

/**
 * Integer division truncates the milliseconds.
 */
fun Date.getTimestamp(): Long = getCalendar().timeInMillis / 1000

fun Date.getStartOfDayTimestamp(): Long = getStartOfDay().getCalendar().timeInMillis / 1000

fun Date.getStartOfDay(): Date =
    getCalendar().let {
        it.set(Calendar.HOUR_OF_DAY, 0)
        it.set(Calendar.MINUTE, 0)
        it.set(Calendar.SECOND, 0)
        it.set(Calendar.MILLISECOND, 0)
        it.time
    }

/**
 * The end of day is 23:59:59.999, so the timestamp is that day's last whole second.
 */
fun Date.getEndOfDayTimestamp(): Long = getEndOfDay().getTimestamp()

fun Date.getEndOfDay(): Date =
    getCalendar().let {
        it.set(Calendar.HOUR_OF_DAY, 23)
        it.set(Calendar.MINUTE, 59)
        it.set(Calendar.SECOND, 59)
        it.set(Calendar.MILLISECOND, 999)
        it.time
    }

/**
 * Calendar.getInstance uses the default time zone, so all day boundaries here follow the device
 * setting.
 */
fun Date.getCalendar(): Calendar = Calendar.getInstance().apply { time = this@getCalendar }

/**
 * add rolls over months and years, so 31 December becomes 1 January.
 */
fun Date.getNextDay() =
    this.getCalendar().let {
        it.add(Calendar.DAY_OF_MONTH, 1)
        Date(it.timeInMillis)
    }

/**
 * monthOfYear is zero-based as in Calendar.set, so 0 is January, and milliseconds keep their
 * previous value.
 */
fun Calendar.from(
    year: Int,
    monthOfYear: Int,
    dayOfMonth: Int,
    hourOfDay: Int,
    minute: Int,
    second: Int
): Calendar = this.apply { this.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, second) }

/**
 * An English locale makes month and weekday names match whatever the device language is. Input
 * that does not match the pattern throws ParseException.
 */
@Throws(ParseException::class)
fun Calendar.from(string: String?, format: String) = this.apply {
    this.time = SimpleDateFormat(format, Locale.ENGLISH).parse(string)
}

/**
 * Milliseconds are dropped, then the value is formatted in the default time zone.
 */
fun Calendar.fullDate(): String = this.timeInMillis.div(1000).timestampToFullDate()

/**
 * Any exception turns into null, and the receiver is then unchanged because time is assigned only
 * after parsing succeeds.
 */
fun Calendar.fromFullDate(string: String): Calendar? =
    try {
        this.from(string, "dd/MM/yyyy HH:mm:ss")
    } catch (e: java.lang.Exception) {
        null
    }

/**
 * Adds fixed 86400-second days, so the wall-clock time shifts across a daylight saving change.
 * days times 86400 is an Int and overflows beyond 24855 days.
 */
fun Long.timestampAddDays(days: Int): Long = this + (days * 24 * 3600)
