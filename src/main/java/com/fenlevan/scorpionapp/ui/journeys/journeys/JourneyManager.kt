/*
 * Loads pages of journeys for an optional vehicle filter and a time range, and reports results
 * through the four callbacks passed in. Each getJourneys overload stores the filter or range it
 * receives, keeps the stored value for the rest, and requests page 0. getNextPage reuses the
 * stored values and asks for the page after the last response's current page. Each successful
 * response is stored, and its metadata drives paging. Its journeys go to the first-page callback
 * or the next-page callback.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyList
import com.fenlevan.scorpionapp.ui.domain.JourneyRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository

class JourneyManager(
    private val onJourneysLoaded: (List<Journey>) -> Unit,
    private val onNextPageLoaded: (List<Journey>) -> Unit,
    private var onLoading: () -> Unit,
    private var onError: () -> Unit
) {

    /**
     * Holds the last page received. It stays null until the first success, so until then hasNext
     * returns false and getNextPage requests page 0.
     */
    private var journeyList: JourneyList? = null
    private var currentFilter: Int? = null
    /**
     * Both range bounds start at 0 until they are set. They are sent to the repository as decimal
     * strings, e.g. 1500 becomes "1500".
     */
    private var currentRangeStart: Long = 0
    private var currentRangeEnd: Long = 0

    fun getJourneys(filterId: Int?, rangeStart: Long, rangeEnd: Long) {
        currentFilter = filterId
        currentRangeStart = rangeStart
        currentRangeEnd = rangeEnd

        getFilteredJourneys(filterId, rangeStart, rangeEnd, 0)
    }

    fun getJourneys(startTime: Long, endTime: Long) {
        currentRangeStart = startTime
        currentRangeEnd = endTime

        getFilteredJourneys(currentFilter, currentRangeStart, currentRangeEnd, 0)
    }

    fun getJourneys(filterId: Int?) {
        currentFilter = filterId

        getFilteredJourneys(filterId, currentRangeStart, currentRangeEnd, 0)
    }

    fun getNextPage() {
        // Start from the first page when nothing has been loaded yet
        val page = if (journeyList != null) journeyList!!.meta!!.currentPage + 1 else 0
        getFilteredJourneys(currentFilter, currentRangeStart, currentRangeEnd, page)
    }

    fun hasNext(): Boolean {
        return if (journeyList != null)
            // True while more pages remain, e.g. currentPage 2 of totalPages 3 gives true and 3 of
            // 3 gives false. A null meta throws here.
            journeyList?.meta!!.currentPage < journeyList?.meta!!.totalPages
        else
            false
    }

    private fun getFilteredJourneys(filter: Int?, startTime: Long, endTime: Long, page: Int) {
        if (filter != null) {
            // With a filter, the vehicle is fetched first, and onLoading runs only once the
            // vehicle arrives. A failed vehicle lookup reports an error and makes no journey
            // request.
            VehicleRepository.getVehicle(currentFilter!!, true, { selected ->
                onLoading()
                JourneyRepository.getJourneys(
                    selected,
                    startTime.toString(),
                    endTime.toString(),
                    page,
                    { manageSuccess(it) },
                    { onError() }
                )
            }, { onError() })
        } else {
            getUnfilteredJourneys(startTime, endTime, page)
        }
    }

    private fun getUnfilteredJourneys(startTime: Long, endTime: Long, page: Int?) {
        onLoading()
        JourneyRepository.getJourneys(
            startTime.toString(),
            endTime.toString(),
            page,
            { manageSuccess(it) },
            { onError() }
        )
    }

    private fun manageSuccess(journeyList: JourneyList) {
        this.journeyList = journeyList
        // A response whose current page is 1 replaces the shown list, and any other page is
        // appended. A null meta or a null journeys list throws.
        if (journeyList.meta!!.currentPage == 1)
            onJourneysLoaded(journeyList.journeys!!)
        else
            onNextPageLoaded(journeyList.journeys!!)
    }
}
