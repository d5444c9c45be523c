/*
 * Backs the vehicle modes dialog. At construction it loads the vehicle and copies its garage,
 * transport, speed-logging and privacy state into the view. The view passes picked dates through
 * selectedStartDate and selectedEndDate, and enable needs both of them. Every mode, speed and
 * privacy method does nothing until the load has set vehicle.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes.ModesContract.Mode
import com.fenlevan.scorpionapp.ui.util.JLog
import com.melratec.utils.fullDate
import com.melratec.utils.getTimestampCalendar
import com.melratec.utils.timestampToFullDate
import com.melratec.utils.views.DropdownToast
import java.util.Calendar

class ModesPresenter(private val view: ModesContract.View, vehicleId: Int) : ModesContract.Presenter {
    /**
     * Null until getVehicle succeeds, then replaced by the copy that each updateModes success
     * returns.
     */
    private var vehicle: Vehicle? = null

    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    init {
        view.showLoading(true)
        VehicleRepository.getVehicle(vehicleId, true, {
            view.showLoading(false)
            vehicle = it
            if (vehicle != null) {
                view.switch(Mode.garage, vehicle!!.garageModeBegin != null)
                view.switch(Mode.transport, vehicle!!.transportModeBegin != null)
                // Speed logging shows as on unless zeroSpeedMode is exactly true, so a null flag
                // also reads as logging on.
                view.setSpeedLogging(vehicle!!.zeroSpeedMode != true)
                view.setPrivacyMode(vehicle!!.privacyMode == true)
                // Garage timestamps win, and a transport one is used only when the garage value is
                // null. If only one garage field is set, start and end can come from different
                // modes.
                val start: Long? = vehicle!!.garageModeBegin ?: vehicle!!.transportModeBegin
                val end: Long? = vehicle!!.garageModeEnd ?: vehicle!!.transportModeEnd
                if (start != null && end != null) {
                    view.setStartEndLabels(start.timestampToFullDate(), end.timestampToFullDate())
                    startDate = start.getTimestampCalendar()
                    endDate = end.getTimestampCalendar()
                }
            }
        }, {
            view.showLoading(false)
            DropdownToast.showGenericError()
        })
    }

    override fun enableAll() {
        view.enableSwitches()
    }

    override fun enable(mode: Mode) {
        if (vehicle == null)
            return

        val start: Long? = startDate?.timeInMillis
        val end: Long? = endDate?.timeInMillis
        // Rejects a missing date or a start after the end. Equal times pass: with 5000 and 5000,
        // the check 5000 >= 5001 is false. The switch is turned back off so it does not show a
        // mode that was never sent.
        if (start == null || end == null || start >= end + 1) {
            view.switch(mode, false)
            view.showSelectDateError()
            return
        }

        JLog.e("Enabling from-to : ${startDate?.fullDate()} - ${endDate?.fullDate()}")

        val value: String? = mode.toString()

        // Milliseconds become seconds plus fixed offsets, so a start of 1,700,000 ms is sent as
        // 1700 + 10 = 1710.
        VehicleRepository.updateModes(vehicle!!, value, start / 1000 + 10, end / 1000 + 11, null, {
            vehicle = it
            view.notifyModesUpdated()
        }, null)
    }

    override fun disable(mode: Mode) {
        if (vehicle == null)
            return

        JLog.e("Disablind " + mode.toString())
        view.setStartEndLabels(null, null)
        startDate = null
        // Runs after startDate is cleared, so both dates end up null and enable fails until new
        // dates are picked.
        endDate = startDate
        VehicleRepository.updateModes(vehicle!!, null, null, null, mode.toString(), {
            vehicle = it
            view.notifyModesUpdated()
        }, null)
    }

    override fun selectedStartDate(date: Calendar) {
        startDate = date
    }

    override fun selectedEndDate(date: Calendar) {
        endDate = date
    }

    override fun speedLoggingChanged(option: Boolean) {
        if (vehicle != null) {
            val previous = vehicle!!.zeroSpeedMode
            // The model changes before the request so it matches the switch at once. The trailing
            // callback restores the previous flag and switch state.
            vehicle!!.zeroSpeedMode = !option
            VehicleRepository.updateZeroSpeed(vehicle!!, null) {
                vehicle?.zeroSpeedMode = previous
                view.setSpeedLogging(previous != true)
            }
        }
    }

    override fun privacyModeChanged(option: Boolean) {
        if (vehicle != null) {
            val previous = vehicle!!.privacyMode
            vehicle!!.privacyMode = option
            VehicleRepository.updatePrivacyMode(vehicle!!, null) {
                vehicle?.privacyMode = previous
                view.setPrivacyMode(previous == true)
            }
        }
    }
}
