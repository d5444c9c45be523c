/*
 * Formats doubles as currency in the app's current locale or as fixed-decimal text, and converts
 * between RSSI and distance through a quadratic and its inverse root. The Int versions widen to
 * Double and delegate, and the @JvmName functions expose the properties to Java callers.
 */
package com.melratec.utils

import android.os.Build
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt

val Double.currencyFormatted : String
    get() {
        // API 24 and later read the first entry of the configuration's locale list; older versions
        // fall back to the single locale field.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Utils.app.resources.configuration.locales[0]
        else
            Utils.app.resources.configuration.locale

        val format = NumberFormat.getCurrencyInstance(locale).apply {
            // Caps the fraction at two digits, so 3.456 is shown as 3.46 in the locale's currency
            // style.
            maximumFractionDigits = 2
        }

        return format.format(this)
    }

/**
 * With the given number of decimals, in the default locale: 1.256 with 2 gives "1.26".
 */
fun Double.toString(decimals: Int): String = "%.${decimals}f".format(this)

//region RSSI and distance conversion

// Inverse of the quadratic 0.003 * x^2 + 0.2231 * x + 4.1368
val Double.distanceToRSSI: Int
    get() = ((-0.2231 - sqrt(0.2231.pow(2) - 4 * 0.003 * (4.1368 - this))) / (2 * 0.003)).toInt()

/**
 * The result is truncated toward zero: 10.0 gives 0.3 + 2.231 + 4.1368 = 6.6678, which is returned
 * as 6.
 */
val Double.RSSItoDistance: Int
    get() = (0.003 * this.pow(2) + 0.2231 * this + 4.1368).toInt()

val Int.distanceToRSSI: Int
    get() = this.toDouble().distanceToRSSI

@JvmName("distanceToRSSIOf")
fun Int.getDistanceToRSSI() = distanceToRSSI

val Int.RSSItoDistance: Int
    get() = this.toDouble().RSSItoDistance

@JvmName("RSSItoDistanceOf")
fun Int.getRSSItoDistance() = RSSItoDistance
//endregion
