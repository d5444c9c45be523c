/*
 * Fills one notifications list row from an AlertEvent. It first resets every text field, then sets
 * the read marker colour, date, icon, alert name and a vehicle label. Finally it fills the details
 * and value fields according to the alert type, using engine, idle or speed data.
 */
package com.fenlevan.scorpionapp.ui.notifications

import android.view.View
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.models.AlertEvent
import com.fenlevan.scorpionapp.ui.domain.modelextensions.icon
import com.fenlevan.scorpionapp.ui.domain.modelextensions.typeTitle
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.melratec.utils.getColor
import com.melratec.utils.timestampToFullDate
import kotlinx.android.synthetic.main.notifications_list_item.view.*

class NotificationsViewHolder(override val view: View) : GenericViewHolder<AlertEvent>(view) {

    // The timestamp and alert must be non-null, because the !! operators throw otherwise.
    override fun loadView(alertEvent: AlertEvent) {
        val context = view.context
        view.title.text = context.getString(R.string.notification_title_default)
        // Unread events get the fleet_red marker and read events get alert_read.
        view.readMark.setBackgroundColor(getColor(if (alertEvent.markRead) R.color.alert_read else R.color.fleet_red))
        view.date.text = timestampToFullDate(alertEvent.timestamp!!)
        // These fields are cleared because a recycled row may still hold text from another event,
        // and the branches below set only some fields.
        view.registration.text = ""
        view.details.text = ""
        view.value.text = ""
        view.icon.setImageDrawable(alertEvent.alert!!.icon)
        view.title.text = alertEvent.alert!!.name
        // The alias is used unless it is null or empty. For example, alias "" and registration
        // "AB12" give "AB12: " plus the type title, and if both are null the label starts with
        // "Vehicle".
        val vehicleAlias = if (alertEvent.vehicleAlias.isNullOrEmpty()) alertEvent.vehicleRegistration else alertEvent.vehicleAlias
        view.registration.text = "${vehicleAlias ?: "Vehicle"}: ${alertEvent.alert!!.typeTitle}"
        when (alertEvent.alert!!.alertType) {
            Alert.AlertType.ENGINE -> {
                view.details.text = context.getString(R.string.notification_engine_hour_limit) + "${alertEvent.alert!!.engineLimit}"
            }
            Alert.AlertType.IDLE -> {
                view.details.text = context.getString(R.string.notification_idle_limit) + "${alertEvent.alert!!.idleLimit}"
            }
            Alert.AlertType.SPEED -> {
                val roadSpeed: Double = alertEvent.roadSpeed ?: 0.0
                val driverSpeed: Double = alertEvent.driverSpeed ?: 0.0

                // If either speed is missing or zero, only the value field gets the not-available
                // text and details stays blank.
                if (roadSpeed == 0.0 || driverSpeed == 0.0) {
                    view.value.text = context.getString(R.string.notification_driver_speed_na)
                } else {
                    // The "_speed" placeholder is replaced with the road speed rounded up, so 47.2
                    // becomes 48.0 before formatSpeed.
                    view.details.text = context.getString(R.string.notification_driver_speed)
                            .replace("_speed", UnitsUtils.formatSpeed(Math.ceil(roadSpeed)))
                    view.value.text = UnitsUtils.formatSpeed(Math.ceil(driverSpeed))
                }
            }

            else -> {
            }
        }
    }
}
