/*
 * Maps an Alert's type to the title string and notification icon shown for it, and reads and
 * writes the alert's weekly schedule and vehicle assignment. The schedule setter takes Day entries
 * from the create-alert screen and stores each day's start and end through toTime. Vehicle
 * assignment is held in two ints, groupId and vehicleId, where zero means unset. The three setters
 * write both fields together so that assignedVehiclesType reads back the scope last chosen.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import android.graphics.drawable.Drawable
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.geofences.createAlert.Day
import com.melratec.utils.getDrawable
import com.melratec.utils.getText
import com.melratec.utils.toTime

/**
 * Resolves the title through getText on each access. GFENTRY and GFEXIT share one title, and any
 * type not listed falls to the default title prefixed with the type value.
 */
val Alert.typeTitle: String get() = when (alertType) {
    Alert.AlertType.GFENTRY, Alert.AlertType.GFEXIT -> getText(R.string.notification_geofence)
    Alert.AlertType.GFV -> getText(R.string.notification_geofence_violation)
    Alert.AlertType.DRIVERID -> getText(R.string.notification_invalid_id)
    Alert.AlertType.IGNITION -> getText(R.string.notification_ignition_alert)
    // SPEED, BBF, RST and MFR yield an empty title, unlike unlisted types, which get the default
    // text.
    Alert.AlertType.SPEED -> ""
    Alert.AlertType.VBL -> getText(R.string.notification_vehicle_battery_low)
    Alert.AlertType.MWG -> getText(R.string.notification_movement_without_ignition)
    Alert.AlertType.BBF -> ""
    Alert.AlertType.VPI -> getText(R.string.notification_power_isolation)
    Alert.AlertType.IDLE -> getText(R.string.notification_idle)
    Alert.AlertType.RST -> ""
    Alert.AlertType.MFR -> ""
    Alert.AlertType.ENGINE -> getText(R.string.notification_engine_limit)
    Alert.AlertType.IOV -> getText(R.string.notification_ignition_on_violation)
    Alert.AlertType.PHONECALLS -> getText(R.string.notification_phone_calls)
    Alert.AlertType.AUXHIGH -> getText(R.string.notification_auxiliary_high)
    Alert.AlertType.AUXLOW -> getText(R.string.notification_auxiliary_low)
    else -> "${type} ${getText(R.string.notification_title_default)}"
}

/**
 * Every type without its own drawable, whether listed or caught by else, uses the ignition icon,
 * so adding a branch only changes the icon for that one type.
 */
val Alert.icon: Drawable get() = when (alertType) {
    Alert.AlertType.GFENTRY -> getDrawable(R.drawable.icn_notification_geofence_enter)
    Alert.AlertType.GFEXIT -> getDrawable(R.drawable.icn_notification_geofence_exit)
    Alert.AlertType.AUXHIGH -> getDrawable(R.drawable.icn_notification_ignition)
    Alert.AlertType.GFV -> getDrawable(R.drawable.icn_notification_ignition)
    Alert.AlertType.DRIVERID -> getDrawable(R.drawable.icn_notification_no_driver)
    Alert.AlertType.IGNITION -> getDrawable(R.drawable.icn_notification_ign)
    Alert.AlertType.SPEED -> getDrawable(R.drawable.icn_notification_speed)
    Alert.AlertType.VBL -> getDrawable(R.drawable.icn_notification_battery_low)
    Alert.AlertType.MWG -> getDrawable(R.drawable.icn_notification_ignition)
    Alert.AlertType.BBF -> getDrawable(R.drawable.icn_notification_ignition)
    Alert.AlertType.VPI -> getDrawable(R.drawable.icn_notification_ignition)
    Alert.AlertType.IDLE -> getDrawable(R.drawable.icn_notification_idle)
    Alert.AlertType.RST -> getDrawable(R.drawable.icn_notification_ignition)
    Alert.AlertType.MFR -> getDrawable(R.drawable.icn_notification_ignition)
    Alert.AlertType.ENGINE -> getDrawable(R.drawable.icn_notification_engine)
    Alert.AlertType.IOV-> getDrawable(R.drawable.icn_notification_ignition)
    Alert.AlertType.PHONECALLS -> getDrawable(R.drawable.icn_notification_ignition)
    Alert.AlertType.AUXLOW -> getDrawable(R.drawable.icn_notification_ignition)
    else -> getDrawable(R.drawable.icn_notification_ignition)
}

/**
 * Entries are applied in list order, so a repeated weekday keeps the last entry's times. Weekdays
 * absent from the list keep the times already on the alert.
 */
fun Alert.setDays(days: List<Day>) {
    days.forEach { day ->
        when (Alert.Days.fromString(day.weekDay)) {
            Alert.Days.Mo -> {
                mondayStart = day.startDate.toTime()
                mondayEnd = day.endDate.toTime()
            }
            Alert.Days.Tu -> {
                tuesdayStart = day.startDate.toTime()
                tuesdayEnd = day.endDate.toTime()
            }
            Alert.Days.We -> {
                wednesdayStart = day.startDate.toTime()
                wednesdayEnd = day.endDate.toTime()
            }
            Alert.Days.Th -> {
                thursdayStart = day.startDate.toTime()
                thursdayEnd = day.endDate.toTime()
            }
            Alert.Days.Fr -> {
                fridayStart = day.startDate.toTime()
                fridayEnd = day.endDate.toTime()
            }
            Alert.Days.Sa -> {
                saturdayStart = day.startDate.toTime()
                saturdayEnd = day.endDate.toTime()
            }
            Alert.Days.Su -> {
                sundayStart = day.startDate.toTime()
                sundayEnd = day.endDate.toTime()
            }
        }
    }
}

/**
 * groupId is tested before vehicleId, so groupId 5 with vehicleId 3 reads as GROUP. Only both
 * being zero gives ALL_VEHICLES.
 */
val Alert.assignedVehiclesType: AlertAssignedVehiclesType get() {
    return when {
        this.groupId == 0 && this.vehicleId == 0 -> AlertAssignedVehiclesType.ALL_VEHICLES
        this.groupId != 0 -> AlertAssignedVehiclesType.GROUP
        else -> AlertAssignedVehiclesType.VEHICLE
    }
}

fun Alert.setAllVehiclesAssigned() {
    groupId = 0
    vehicleId = 0
}

/**
 * Passing id 0 leaves both fields zero, which assignedVehiclesType reads as ALL_VEHICLES rather
 * than VEHICLE.
 */
fun Alert.setOneVehicleAssigned(id: Int) {
    groupId = 0
    vehicleId = id
}

/**
 * Clears vehicleId so a group assignment never carries an earlier vehicle. Here too, id 0 reads
 * back as ALL_VEHICLES.
 */
fun Alert.setGroupAssigned(id: Int) {
    groupId = id
    vehicleId = 0
}
