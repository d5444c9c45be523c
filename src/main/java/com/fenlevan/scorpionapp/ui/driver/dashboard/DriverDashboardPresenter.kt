/*
 * Drives the driver's dashboard. Construction starts three independent requests: the driver's
 * vehicle, the driver's stats and this month's journeys. Each result is pushed to the view as it
 * arrives. The vehicle and its privacy flag are kept, so the privacy button can choose the enable
 * or disable pop-up and the location button can open the vehicle screen. Only the vehicle and
 * privacy-mode requests show loading and report errors; the stats and journeys requests pass no
 * error callback.
 */
package com.fenlevan.scorpionapp.ui.driver.dashboard

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.melratec.utils.secondsRangeToTime
import com.melratec.utils.startOfDayTimestamp
import com.melratec.utils.timestamp

import java.util.Calendar
import java.util.Date

class DriverDashboardPresenter(private val view: DriverDashboardContract.View) : DriverDashboardContract.Presenter {

    private var vehicle: Vehicle? = null
    /**
     * Mirrors the vehicle's privacyMode as last received, and stays false until the vehicle loads.
     */
    private var privacyMode = false

    init {
        view.showLoading()
        DriverRepository.getVehicle({
            view.hideLoading()
            vehicle = it
            view.set(it?.registration ?: "")
            // A null vehicle or a null flag counts as off.
            showPrivacyMode(it?.privacyMode == true)
        }, {
            view.hideLoading()
            view.showGenericError()
        })

        DriverRepository.getStats({
            view.set(it.score, it.journeyCount.toString(), it.journeyTotalDuration.toLong().secondsRangeToTime())
        }, null)

        // The journeys of the current month, the same period as the stats
        val monthStart = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }.time.startOfDayTimestamp
        // Page 0, with seconds timestamps sent as strings. For example, on the 15th this asks from
        // midnight on the 1st up to now.
        DriverRepository.getJourneys(monthStart.toString(), Date().timestamp.toString(), 0, {
            view.showJourneys(it.journeys ?: emptyList())
        }, null)
    }

    override fun privacyModePressed() {
        if (privacyMode) view.showPrivacyModeDisablePopUp() else view.showPrivacyModeEnablePopUp()
    }

    override fun updatePrivacyMode(enable: Boolean) {
        view.showLoading()
        DriverRepository.updatePrivacyMode(enable, {
            view.hideLoading()
            vehicle = it
            // The returned vehicle replaces the stored one, so the location button opens the
            // updated vehicle.
            showPrivacyMode(it.privacyMode == true)
        }, {
            view.hideLoading()
            view.showGenericError()
        })
    }

    override fun vehicleLocationPressed() {
        // Does nothing until the vehicle request has succeeded.
        vehicle?.let { view.openVehicleScreen(it) }
    }

    override fun journeyPressed(journey: Journey) {
        // Missing start or end times become 0.
        view.openJourneyDetails(JourneyDetailsData(journey.vehicleId, journey.startTime ?: 0, journey.endTime ?: 0))
    }

    private fun showPrivacyMode(enabled: Boolean) {
        privacyMode = enabled
        if (enabled) view.setPrivacyModeOn() else view.setPrivacyModeOff()
    }
}
