/*
 * Splits the driver journeys screen into a presenter and a view. The presenter answers calendar,
 * range, paging and tap events; the view renders journeys, the loading state, the calendar
 * selection and the screens it opens.
 */
package com.fenlevan.scorpionapp.ui.driver.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData

import java.util.Date

interface DriverJourneysContract {

    interface Presenter {
        /**
         * Answers from data already held, with no request, so it can be asked repeatedly while
         * drawing.
         */
        fun dayHasJourneys(date: Date): Boolean
        fun dateSelected(date: Date)

        /**
         * Month as the calendar gives it, 0 for January.
         */
        fun changedMonth(month: Int, year: Int)

        /**
         * Start and end are the milliseconds the range picker returns.
         */
        fun rangeSelected(start: Long?, end: Long?)
        fun selectRangePressed()
        fun journeyPressed(journey: Journey)
        fun loadJourneysNextPage()
    }

    interface View {
        /**
         * showJourneys replaces the list, and addJourneys appends a further page to it.
         */
        fun showJourneys(journeys: List<Journey>)
        fun addJourneys(journeys: List<Journey>)
        /**
         * Called once new per-day counts arrive, so days can be checked again with dayHasJourneys.
         */
        fun refreshCalendar()
        fun showLoading()
        fun hideLoading()
        fun selectDate(date: Date)
        /**
         * Dates here are built from the picker's milliseconds.
         */
        fun selectRange(first: Date, last: Date)
        fun openJourneyDetails(journey: JourneyDetailsData)
        fun showErrorRetrievingJourney()
        fun openSelectRange()
    }
}
