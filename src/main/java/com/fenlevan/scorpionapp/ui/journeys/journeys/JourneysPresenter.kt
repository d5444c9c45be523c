package com.fenlevan.scorpionapp.ui.journeys.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.melratec.utils.DateRange
import com.melratec.utils.getEndOfDayTimestamp
import com.melratec.utils.getStartOfDayTimestamp
import com.melratec.utils.sameDay
import com.melratec.utils.sameMonth

import java.util.Date

class JourneysPresenter(private val view: JourneysContract.View) : JourneysContract.Presenter {

    private var journeyManager: JourneyManager
    private var journeyCalendarDays: List<JourneyCalendarDay>? = null

    init {
        journeyManager = JourneyManager(
                onJourneysLoaded = {
                    view.hideLoading()
                    view.showJourneys(it)
                },
                onNextJourneyLoaded = {
                    view.hideLoading()
                    view.addJourneys(it)
                },
                showLoading = { view.showLoading() },
                onErrorLoadingJourneys = {
                    view.hideLoading()
                    view.showErrorRetrievingJourney()
                }
        )

        dateSelected(Date())
    }

    override fun dayHasJourneys(date: Date): Boolean {
        val days = journeyCalendarDays ?: return false

        if (days.isEmpty()) return false

        if (!date.sameMonth(days[0].date)) return false

        return days.firstOrNull { it.date.sameDay(date) } != null
    }

    override fun dateSelected(date: Date) {
        journeyManager.getJourneys(date.getStartOfDayTimestamp(), date.getEndOfDayTimestamp())
    }

    override fun journeyPressed(journey: Journey) {
        view.openJourneyDetails(JourneyDetailsData(journey.vehicleId, journey.startTime ?: 0 , journey.endTime ?: 0))
    }

    override fun loadJourneysNextPage() {
        if (journeyManager.hasNext()) {
            journeyManager.getNextPage()
        }
    }

    override fun selectRangePressed() {
        view.openSelectRange()
    }

    override fun rangeSelected(range: DateRange) {
        try {
            journeyManager.getJourneys(range.from, range.to)
        } catch (ex: Exception) {
            view.showErrorRetrievingJourney()
        }
    }

    override fun filterSelected(vehicle: Vehicle?) {
        journeyManager.getJourneys(vehicleId = vehicle?.id)
    }
}
