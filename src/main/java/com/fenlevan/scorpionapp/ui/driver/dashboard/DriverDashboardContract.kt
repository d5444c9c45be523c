/*
 * Defines the presenter and view interfaces of the driver dashboard. The presenter receives user
 * actions: privacy mode presses and updates, the vehicle location tap and journey selection. The
 * view offers loading, error, privacy pop-up, registration and score summary, journey list and
 * navigation calls.
 */
package com.fenlevan.scorpionapp.ui.driver.dashboard

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData

interface DriverDashboardContract {

    interface Presenter {
        fun privacyModePressed()
        fun updatePrivacyMode(enable: Boolean)
        fun vehicleLocationPressed()
        fun journeyPressed(journey: Journey)
    }

    interface View {
        fun showLoading()
        fun hideLoading()
        fun showGenericError()

        fun setPrivacyModeOn()
        fun setPrivacyModeOff()

        fun showPrivacyModeDisablePopUp()
        fun showPrivacyModeEnablePopUp()

        fun set(registration: String)
        fun set(
            score: Int,
            journeyCount: String,
            journeyDuration: String,
        )

        fun showJourneys(
            journeys: List<Journey>,
        )

        /**
         * Takes JourneyDetailsData rather than the Journey passed to journeyPressed.
         */
        fun openJourneyDetails(
            journey: JourneyDetailsData,
        )

        fun openVehicleScreen(vehicle: Vehicle)
    }
}
