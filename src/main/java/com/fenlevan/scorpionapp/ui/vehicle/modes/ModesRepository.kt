/*
 * Holds one vehicle's mode settings for a screen and sends each change to VehicleRepository.
 * Construction shows the loading view and fetches the vehicle. Every server reply hides the
 * loading view again and calls onScreenRefresh. A successful reply also replaces vehicle with the
 * returned object, so callers should read vehicle afresh rather than keep a reference.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

import android.view.View
import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes.ModesContract
import com.fenlevan.scorpionapp.ui.util.JLog
import com.melratec.utils.setVisible
import com.melratec.utils.timestampToFullDate

class ModesRepository(vehicle: Vehicle,
                      val loadingView: View,
                      val onScreenRefresh: () -> Unit) {

    var vehicle: Vehicle = vehicle

    /**
     * The vehicle is left as is; setters that change a field before the call restore it before
     * calling this, and the screen is refreshed.
     */
    private val serverFailure: (error: APIError) -> Unit = {
        loadingView.setVisible(false)
        onScreenRefresh()
    }

    /**
     * The server's vehicle is swapped in before the refresh, so the screen draws from the new
     * object.
     */
    private val serverSuccess: (vehicle: Vehicle) -> Unit = {
        loadingView.setVisible(false)
        this.vehicle = it
        onScreenRefresh()
    }

    init {
        loadingView.setVisible(true)
        VehicleRepository.getVehicle(this.vehicle.id, false, serverSuccess, serverFailure)
    }

    fun setZeroSpeed(value: Boolean) {
        // The object is captured so that a failure restores the field on it, even if a later
        // success has already replaced vehicle; the field is set first so the request carries the
        // new value.
        val target = vehicle
        val previous = target.zeroSpeedMode
        vehicle.zeroSpeedMode = value

        loadingView.setVisible(true)
        VehicleRepository.updateZeroSpeed(vehicle, serverSuccess, { error: APIError ->
            target.zeroSpeedMode = previous
            serverFailure(error)
        })
    }

    fun setPrivacy(value: Boolean) {
        // Same optimistic update and restore-on-failure as setZeroSpeed.
        val target = vehicle
        val previous = target.privacyMode
        vehicle.privacyMode = value

        loadingView.setVisible(true)
        VehicleRepository.updatePrivacyMode(vehicle, serverSuccess, { error: APIError ->
            target.privacyMode = previous
            serverFailure(error)
        })
    }

    fun setNoAlerts(value: Boolean, start: Long? = null, end: Long? = null) {
        // Start and end are passed on unchecked, and disabling ignores them.
        if (value)
            VehicleRepository.enableNoAlerts(vehicle, start, end, serverSuccess, serverFailure)
        else
            VehicleRepository.disableNoAlerts(vehicle, serverSuccess, serverFailure)
    }

    fun setGarage(value: Boolean, start: Long? = null, end: Long? = null) {
        enable(ModesContract.Mode.garage, value, start, end)
    }

    fun setTransport(value: Boolean, start: Long? = null, end: Long? = null) {
        enable(ModesContract.Mode.transport, value, start, end)
    }

    private fun enable(mode: ModesContract.Mode, value: Boolean, start: Long?, end: Long?) {
        JLog.e("Repository Enabling from-to : ${if (start != null) start.timestampToFullDate() else null} - ${if (end != null) end.timestampToFullDate() else null}")

        // Dates are sent only when enabling with both bounds and start no later than end. For
        // example, start 100 and end 100 pass because 100 < 101, and go out as 110 and 111. Any
        // other case, including enabling without dates, passes the mode as the last argument
        // instead.
        if (value && start != null && end != null && start < (end + 1)) {
            VehicleRepository.updateModes(vehicle, mode.toString(), start + 10, end + 11, null, serverSuccess, serverFailure)
        } else {
            VehicleRepository.updateModes(vehicle, null, null, null, mode.toString(), serverSuccess, serverFailure)
        }
    }
}
