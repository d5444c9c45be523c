/*
 * Pairs a presenter for journey taps, paging, range and score-order events with a view that shows
 * the driver's summary and a pageable list of journeys.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.melratec.utils.DateRange

interface DriverDetailsContract {

    interface Presenter {
        fun vehicleJourneyPressed(journey: BehaviourVehicleJourney)
        fun loadVehicleJourneysNextPage()
        fun rangeSelected(range: DateRange)
        fun scorePressed()
    }

    interface View {
        /**
         * The count and the duration arrive as ready-made text; only score stays numeric.
         */
        fun showMainInfo(driverName: String, registration: String, journeyCount: String, totalJourneyDuration: String, score: Int)
        fun showVehicleJourneys(journeys: List<BehaviourVehicleJourney>)
        /**
         * showVehicleJourneys replaces the list, and addVehicleJourneys appends a page.
         */
        fun addVehicleJourneys(journeys: List<BehaviourVehicleJourney>)
        fun showLoading()
        fun hideLoading()
        fun showErrorRetrievingVehicleScore()
        fun showGenericError()
        /**
         * Opens journey details with the data that screen takes.
         */
        fun openJourneyDetails(journey: JourneyDetailsData)
    }
}
