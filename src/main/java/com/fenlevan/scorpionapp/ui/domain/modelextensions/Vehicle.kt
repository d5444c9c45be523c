/*
 * Extension helpers that derive state and display values from a Vehicle: the current mode, a
 * readable label, whether the last service date parses, and list filtering by id or lookup by unit
 * id. Timed modes compare a stored end value with getTimestamp of the current date, so their
 * results change as time passes.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.melratec.utils.from
import com.melratec.utils.getText
import com.melratec.utils.getTimestamp
import java.util.Calendar
import java.util.Date

/**
 * Holds at most one mode, checked in priority order noAlerts, transport, garage, privacy,
 * zeroSpeed, so a vehicle in both transport and privacy mode reports only transport; an empty list
 * means none applies.
 */
val Vehicle.activeModes: List<Modes>
    get() {
        val modes = arrayListOf<Modes>()

        if (isNoAlertsModeActive()) {
            modes.add(Modes.noAlerts)
        } else if (isTransportModeActive()) {
            modes.add(Modes.transport)
        } else if (isGarageModeActive()) {
            modes.add(Modes.garage)
        } else if (privacyMode == true) {
            modes.add(Modes.privacy)
        } else if (zeroSpeedMode == true) {
            modes.add(Modes.zeroSpeed)
        }

        return modes
    }

/**
 * A null end counts as 0, so each timed mode is active only while its end lies after the current
 * getTimestamp value.
 */
fun Vehicle.isNoAlertsModeActive(): Boolean = (noAlertsModeEnd ?: 0) > getTimestamp(Date())

fun Vehicle.isGarageModeActive(): Boolean = (garageModeEnd ?: 0) > getTimestamp(Date())

fun Vehicle.isTransportModeActive(): Boolean = (transportModeEnd ?: 0) > getTimestamp(Date())

val Vehicle.fullAlias: String?
    get() {
        val currentAlias = alias

        // A null or empty alias falls back to make and registration, e.g. X and Y give "X - Y",
        // then to either one alone, then to the localized not-set text.
        if (currentAlias.isNullOrEmpty()) {
            if (make != null && registration != null) {
                return make + " - " + registration
            } else if (make != null) {
                return make
            } else if (registration != null) {
                return registration
            } else {
                return getText(R.string.vehicles_alias_not_set)
            }
        } else {
            return currentAlias
        }
    }

fun Vehicle.isLastServiceSet(): Boolean {
    // Removing every zero and dash turns a placeholder such as 0000-00-00 into an empty string,
    // rejecting it before parsing.
    val lsStr = lastService?.replace("0", "")?.replace("-", "")

    if (lsStr == null || lsStr.isEmpty()) {
        return false
    }

    //if we can parse the date
    var isOK = false
    // Any exception while reading the yyyy-MM-dd pattern leaves isOK false, so an unparseable date
    // counts as not set.
    try {
        val instance = Calendar.getInstance()
        instance.from(lastService, "yyyy-MM-dd")
        isOK = true
    } catch (e: Exception) {
    }
    return isOK
}

/**
 * filter one vehicle list by another (have to have the same ids)
 */
fun <T : Vehicle> List<T>.filter(vehicles: List<Vehicle>?): List<T> {
    if (vehicles == null) {
        return this
    }

    val filteredList = mutableListOf<T>()

    // Keeps the receiver's order and drops elements whose id has no match in vehicles; each
    // element scans the whole other list.
    forEach { vehicle ->
        val v = vehicles.firstOrNull { it.id == vehicle.id }
        if (v != null) {
            filteredList.add(vehicle)
        }
    }

    return filteredList
}

fun <T : Vehicle> List<T>.firstWithUnitId(unitId: Int): T? {
    return find {
        it.unitId == unitId
    }
}

fun Vehicle.isSubscriptionValid(): Boolean {
    return true
}
