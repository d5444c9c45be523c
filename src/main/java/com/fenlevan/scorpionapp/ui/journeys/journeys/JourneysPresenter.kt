/*
 * Connects the journeys screen to a JourneyManager. User actions (picking a day, a range, a
 * vehicle filter or reaching the end of the list) become journey queries. The manager's callbacks
 * then drive the view's loading indicator, its list contents and its error message. The init block
 * wires these callbacks first and then loads today's journeys at once. dayHasJourneys answers
 * false until journeyCalendarDays holds a list.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.melratec.utils.DateRange
import com.melratec.utils.endOfDayTimestamp
import com.melratec.utils.startOfDayTimestamp
import com.melratec.utils.sameDay
import com.melratec.utils.sameMonth

import java.util.Date

class JourneysPresenter(private val view: JourneysContract.View) : JourneysContract.Presenter {

    private var journeyManager: JourneyManager
    private var journeyCalendarDays: List<JourneyCalendarDay>? = null

    init {
        // Must be assigned before dateSelected runs below, because dateSelected calls into the
        // manager.
        journeyManager = JourneyManager(
                onJourneysLoaded = {
                    view.hideLoading()
                    view.showJourneys(it)
                },
                onNextPageLoaded = {
                    view.hideLoading()
                    view.addJourneys(it)
                },
                onLoading = { view.showLoading() },
                onError = {
                    view.hideLoading()
                    view.showErrorRetrievingJourney()
                }
        )

        // Starts the screen on the current day's journeys.
        dateSelected(Date())
    }

    override fun dayHasJourneys(date: Date): Boolean {
        // With no calendar data, every day reports no journeys.
        val days = journeyCalendarDays ?: return false

        if (days.isEmpty()) return false

        // Only the first entry's month is compared: if the list covers March and the date is in
        // April, the answer is false without scanning.
        if (!date.sameMonth(days[0].getDate())) return false

        return days.firstOrNull { it.getDate().sameDay(date) } != null
    }

    override fun dateSelected(date: Date) {
        // Queries the whole day, from its start-of-day timestamp to its end-of-day timestamp.
        journeyManager.getJourneys(date.startOfDayTimestamp, date.endOfDayTimestamp)
    }

    override fun journeyPressed(journey: Journey) {
        // A missing start or end time is passed on as 0.
        view.openJourneyDetails(JourneyDetailsData(journey.vehicleId, journey.startTime ?: 0 , journey.endTime ?: 0))
    }

    override fun loadJourneysNextPage() {
        // Stops paging once the manager reports no further page.
        if (journeyManager.hasNext()) {
            journeyManager.getNextPage()
        }
    }

    override fun selectRangePressed() {
        view.openSelectRange()
    }

    override fun rangeSelected(range: DateRange) {
        // Exceptions thrown directly by getJourneys are shown with the same error view; failures
        // reported later arrive through onError.
        try {
            journeyManager.getJourneys(range.from, range.to)
        } catch (ex: Exception) {
            view.showErrorRetrievingJourney()
        }
    }

    override fun filterSelected(vehicle: Vehicle?) {
        journeyManager.getJourneys(filterId = vehicle?.id)
    }
}
