/*
 * Defines the two sides of the journeys screen. The presenter receives user actions such as
 * picking a vehicle, a date or a range. The view renders the journey lists, loading state and
 * errors, and opens the screens the presenter asks for.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.melratec.utils.DateRange

import java.util.Date

interface JourneysContract {

    interface Presenter {

        fun filterSelected(vehicle: Vehicle?)

        fun rangeSelected(range: DateRange)
        fun dateSelected(date: Date)

        fun selectRangePressed()

        fun journeyPressed(journey: Journey)

        fun dayHasJourneys(date: Date): Boolean

        /**
         * The fragment calls this from the list's scroll-will-end listener.
         */
        fun loadJourneysNextPage()

    }

    interface View {

        /**
         * showJourneys replaces the list contents, while addJourneys appends a further page to
         * what is already shown.
         */
        fun showJourneys(journeys: List<Journey>)
        fun addJourneys(journeys: List<Journey>)
        fun showLoading(fullScreen: Boolean = false)
        fun hideLoading()

        fun openJourneyDetails(journey: JourneyDetailsData)
        fun showErrorRetrievingJourney()

        fun openSelectRange()

    }
}
