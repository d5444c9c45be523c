/*
 * Fills a vehicle tray header from a `Vehicle` and wires its buttons. `setVehicle` sets the text
 * fields, the status icon and the location, and replaces the click listeners so they capture the
 * vehicle passed in. Refresh checks the subscription and asks for confirmation on the user's first
 * refresh. It then calls `sendPing`, which spins the refresh icon while `VehicleRepository`
 * fetches the vehicle again, and hands the result to the caller's callback. Follow state lives in
 * the shared settings as `followedVehicleId`, with -1 meaning nothing is followed. The follow
 * button's label is always recomputed from that value.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.GeocodingRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSubscriptionValid
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.melratec.utils.getText
import com.melratec.utils.isNumber
import com.melratec.utils.openMap
import com.melratec.utils.RotatableImageView
import com.melratec.utils.toOnOff
import com.melratec.utils.views.DropdownToast

import java.util.Date

import org.ocpsoft.prettytime.PrettyTime

class VehicleTrayHeader(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    /**
     * One PrettyTime instance is reused to render the last update as relative time.
     */
    private val prettyTime = PrettyTime()

    /**
     * The shared settings hold `isUserFirstRefresh` and `followedVehicleId`. Both are read and
     * written by the click handlers below.
     */
    val settingsManager = Injector.instance.settings

    fun setVehicle(vehicle: Vehicle, pingReceived: (Vehicle) -> (Unit)) {
        findViewById<TextView>(R.id.alias).text = vehicle.shortAlias
        findViewById<TextView>(R.id.registration).text = vehicle.registration
        // The timestamp is in seconds and is multiplied into milliseconds for Date; for example,
        // 60 becomes 60000. It must not be null, or the `!!` throws.
        val date = prettyTime.format(Date(vehicle.timestamp!! * 1000))
        // The literal `_updated` in the string resource is replaced by the relative time text.
        findViewById<TextView>(R.id.lastUpdated).text = resources.getString(R.string.vehicle_details_last_updated).replace("_updated", date)
        findViewById<TextView>(R.id.vehicleType).text = vehicle.type.string
        val position = vehicle.position
        findViewById<TextView>(R.id.direction).text = if (position?.direction == null) "N/A" else position?.direction?.name
        // The engine shows as on only when the value is exactly 1. A null position or any other
        // value shows off.
        findViewById<TextView>(R.id.engine).text = (position?.engine == 1).toOnOff()
        // A missing position or status is shown as PARKED. The engine line above reads the
        // position's engine flag, as the journey's position card does.
        when (position?.status ?: VehiclePosition.VehicleStatus.PARKED) {
            VehiclePosition.VehicleStatus.IGNITION -> {
                findViewById<ImageView>(R.id.speedIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_ign))
                findViewById<TextView>(R.id.speed).text = resources.getString(R.string.vehicle_details_ignition)
            }
            VehiclePosition.VehicleStatus.IDLE -> {
                findViewById<ImageView>(R.id.speedIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_idl))
                findViewById<TextView>(R.id.speed).text = resources.getString(R.string.vehicle_details_idle)
            }
            VehiclePosition.VehicleStatus.PARKED -> {
                findViewById<ImageView>(R.id.speedIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_parked))
                findViewById<TextView>(R.id.speed).text = resources.getString(R.string.vehicle_details_parked)
            }
            VehiclePosition.VehicleStatus.MOVING -> {
                findViewById<ImageView>(R.id.speedIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_speed))
                // Here `position` is non-null, because a null position falls back to PARKED above,
                // so the `!!` holds. The speed appears only when the showSpeed setting is on;
                // otherwise the text is "M".
                findViewById<TextView>(R.id.speed).text = if (Injector.instance.settings.showSpeed) UnitsUtils.formatSpeed(vehicle.position!!.speed) else "M"
            }
        }

        val address = position?.address ?: ""

        // The location is cleared first, so a previous vehicle's address does not linger.
        // Geocoding then fills it asynchronously. With no position, the location stays blank.
        if (address.isNullOrEmpty()) {
            findViewById<TextView>(R.id.location).text = ""
            position?.let { GeocodingRepository.getAddress(it.lat, it.lng, { findViewById<TextView>(R.id.location).text = it }, null) }
        } else {
            findViewById<TextView>(R.id.location).text = address
        }

        findViewById<ImageView>(R.id.directions).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // With no position, tapping the directions icon does nothing.
                position?.let { context.openMap(it.lat, it.lng) }

            }
        })

        findViewById<RotatableImageView>(R.id.refresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (vehicle.isSubscriptionValid()) {
                    // The flag is cleared before the dialog opens, so even a cancelled dialog
                    // counts as the first refresh. Only OK sends the ping.
                    if (settingsManager.isUserFirstRefresh) {
                        settingsManager.isUserFirstRefresh = false
                        val alert = AlertDialog.Builder(context!!, R.style.AlertDialog)
                        alert.setNegativeButton(android.R.string.cancel, null)
                        alert.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, p1: Int) {
                                sendPing(vehicle, pingReceived)
                            }
                        })

                        alert.setMessage(R.string.vehicle_details_pint_hint)
                        alert.show()


                    } else {
                        sendPing(vehicle, pingReceived)
                    }

                } else {
                    Toast.makeText(context, R.string.error_subscription_expired, Toast.LENGTH_SHORT).show()
                }
            }
        })

        findViewById<Button>(R.id.followButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The action is chosen from the button's current label. The follow label stores
                // this vehicle's id; any other label clears the setting to -1.
                if (findViewById<Button>(R.id.followButton).text == getText(R.string.vehicle_details_follow)) {
                    settingsManager.followedVehicleId = vehicle.id
                } else {
                    settingsManager.followedVehicleId = -1
                }

                updateFollowText(vehicle)
            }

        })
        updateFollowText(vehicle)
    }

    /**
     * The label depends only on whether this vehicle's id equals the followed id in settings.
     */
    private fun updateFollowText(vehicle: Vehicle) {
        if (vehicle.id == settingsManager.followedVehicleId) {
            findViewById<Button>(R.id.followButton).text = getText(R.string.vehicle_details_unfollow)
        } else {
            findViewById<Button>(R.id.followButton).text = getText(R.string.vehicle_details_follow)
        }
    }

    /**
     * Fetches the vehicle again by id and drives the refresh icon's spin. The spin stops on both
     * success and failure. On success, the fetched vehicle (which shadows the parameter) goes to
     * `pingSuccess`; on failure, a generic error dropdown is shown.
     */
    fun sendPing(vehicle: Vehicle, pingSuccess: (Vehicle) -> Unit) {
        // start rotating animation
        findViewById<RotatableImageView>(R.id.refresh).rotate(0f, 360f, 1000, true)
        VehicleRepository.getVehicle(vehicle.id, false, { vehicle ->
            findViewById<RotatableImageView>(R.id.refresh).stopRotating()
            pingSuccess(vehicle)

        }, {
            findViewById<RotatableImageView>(R.id.refresh).stopRotating()
            DropdownToast.showLong(2, R.string.login_error_generic)


        })

    }


}

/**
 * The alias if set, otherwise a placeholder when the make is numeric,
 * the name if it is short enough, or else the make
 */
private val Vehicle.shortAlias: String?
    get() = if (!alias.isNullOrEmpty()) {
        alias
    } else {
        // Copying `make` into a local val lets the null check smart-cast it for `isNumber()`.
        val make = this.make
        // Example: with no alias and a non-numeric make, a 24-character name is shown as is. A
        // 25-character name falls back to `make`, which may be null.
        if (make != null && make.isNumber()) getText(R.string.vehicles_alias_not_set)
        else if (getName().length < 25) getName()
        else make
    }
