/*
 * Keeps the driver's journey list in step with the calendar. A chosen day or range loads page 0 of
 * its journeys, and paging asks for the next page of the same range. A month change fetches
 * per-day journey counts, which dayHasJourneys reads. The last range and the last page's metadata
 * are kept so loadJourneysNextPage can continue from there. Construction loads the current month's
 * counts and today's journeys.
 */
package com.fenlevan.scorpionapp.ui.driver.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.JourneyList
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.melratec.utils.endOfDayTimestamp
import com.melratec.utils.sameDay
import com.melratec.utils.sameMonth
import com.melratec.utils.startOfDayTimestamp

import java.util.Calendar
import java.util.Date

class DriverJourneysPresenter(private val view: DriverJourneysContract.View) : DriverJourneysContract.Presenter {

    /**
     * Per-day counts for the month last requested, replaced whole on each month change.
     */
    private var journeyCalendarDays: List<JourneyCalendarDay> = emptyList()
    /**
     * Null until the first page arrives; paging does nothing before then.
     */
    private var journeyList: JourneyList? = null
    /**
     * In seconds, as sent to the repository.
     */
    private var currentRangeStart: Long = 0
    private var currentRangeEnd: Long = 0

    init {
        val calendar = Calendar.getInstance()
        changedMonth(calendar[Calendar.MONTH], calendar[Calendar.YEAR])
        dateSelected(Date())
    }

    override fun dayHasJourneys(date: Date): Boolean {
        return journeyCalendarDays.any {
            // A null count counts as no journeys.
            it.getDate().sameMonth(date) && it.getDate().sameDay(date) && (it.count ?: 0) > 0
        }
    }

    override fun dateSelected(date: Date) {
        getJourneys(date.startOfDayTimestamp, date.endOfDayTimestamp, 0)
    }

    override fun changedMonth(month: Int, year: Int) {
        // The calendar's 0-based month is sent 1-based, for example 0 (January) is sent as "1".
        DriverRepository.getJourneyCalendarDays(year.toString(), (month + 1).toString(), {
            journeyCalendarDays = it
            view.refreshCalendar()
        }, null)
    }

    override fun rangeSelected(start: Long?, end: Long?) {
        // An incomplete range is ignored, and 0 also counts as unset.
        if (start == null || end == null || start == 0L || end == 0L) return

        view.selectRange(Date(start), Date(end))
        // Picker milliseconds become seconds, for example 90000 becomes 90.
        getJourneys(start / 1000, end / 1000, 0)
    }

    override fun selectRangePressed() {
        view.openSelectRange()
    }

    override fun journeyPressed(journey: Journey) {
        view.openJourneyDetails(JourneyDetailsData(journey.vehicleId, journey.startTime ?: 0, journey.endTime ?: 0))
    }

    override fun loadJourneysNextPage() {
        val meta = journeyList?.meta ?: return
        // For example, on page 2 of 3 this loads page 3; on the last page nothing is requested.
        if (meta.currentPage < meta.totalPages) {
            getJourneys(currentRangeStart, currentRangeEnd, meta.currentPage + 1)
        }
    }

    /**
     * From and to are seconds. Page 0 or 1 replaces the list, and a later page is appended.
     */
    private fun getJourneys(from: Long, to: Long, page: Int) {
        // Stored before the request, so a later next-page call reuses this range even if this
        // request fails.
        currentRangeStart = from
        currentRangeEnd = to
        view.showLoading()
        DriverRepository.getJourneys(from.toString(), to.toString(), page, {
            view.hideLoading()
            // This page's meta drives the next call to loadJourneysNextPage.
            journeyList = it
            val journeys = it.journeys ?: emptyList()
            if (page <= 1) view.showJourneys(journeys) else view.addJourneys(journeys)
        }, {
            view.hideLoading()
            view.showErrorRetrievingJourney()
        })
    }
}
