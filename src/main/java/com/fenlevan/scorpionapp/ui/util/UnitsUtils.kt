package com.fenlevan.scorpionapp.ui.util

import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.toString

/**
 * Converts the server's kilometres and km/h into the user's units (settings.units) and formats
 * them.
 */
object UnitsUtils {
    private const val KM_PER_MILE = 1.609344

    private val isMiles: Boolean
        get() = Injector.instance.settings.units == User.DistanceUnits.MILES

    /**
     * "mph" or "kph".
     */
    @get:JvmName("speedUnitName")
    val speedUnit: String
        get() = if (isMiles) "mph" else "kph"

    fun getSpeedUnit() = speedUnit

    val distanceUnits: String
        get() = if (isMiles) "mi" else "km"

    /**
     * Kilometres (or km/h) to the user's units.
     */
    fun convert(value: Double): Double = if (isMiles) value / KM_PER_MILE else value

    /**
     * A distance in the user's units back to kilometres.
     */
    fun toKm(distance: Double): Double = if (isMiles) distance * KM_PER_MILE else distance

    fun formatSpeed(speed: Double, decimals: Int = 0): String = "${convert(speed).toString(decimals)} $speedUnit"

    fun formatDistance(distance: Double, decimals: Int = 0): String = "${convert(distance).toString(decimals)} $distanceUnits"
}
