package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneyList
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneySummary
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneyVehicle
import com.fenlevan.scorpionapp.data.models.Meta
import com.fenlevan.scorpionapp.ui.domain.DriverBehaviourRespository
import org.jetbrains.anko.doAsync

/**
 * Class that manages the Vehicle journeys. Handles the fetching and filters for them
 *
 */
class VehicleJourneysManager(private val onJourneysLoaded: (journeys: List<BehaviourVehicleJourney>, summary: BehaviourVehicleJourneySummary, vehicle: BehaviourVehicleJourneyVehicle) -> Unit,
                             private val onNextPageLoaded: (journeys: List<BehaviourVehicleJourney>) -> Unit,
                             private val onLoading: () -> Unit,
                             private var onError: () -> Unit) {
    /**
     * Holds every page loaded so far in the order received; sorting only produces copies.
     */
    private var journeyList = mutableListOf<BehaviourVehicleJourney>()
    private var currentMeta: Meta? = null
    private var summary: BehaviourVehicleJourneySummary? = null
    private var vehicle: BehaviourVehicleJourneyVehicle? = null
    private var vehicleId: Int = 0
    private var currentRangeStart: Long = 0
    private var currentRangeEnd: Long = 0
    private var currentOrder = VehicleJourneysOrderBy.DEFAULT
    /**
     * The single empty-page retry is shared by all requests; this class only ever clears it.
     */
    internal var isFirstTime = true

    /**
     * Get journeys in the specified rangeStartTimestamp and rangeEndTimestamp for the vehicle specified
     *
     * @property vehicleId Id of the vehicle we want to get its trips from
     * @property rangeStartTimestamp Timestamp of the Start of the range we want our results from
     * @property rangeEndTimestamp Timestamp of the End of the range we want our results from
     */
    fun getJourneys(vehicleId: Int, rangeStartTimestamp: Long, rangeEndTimestamp: Long) {
        currentRangeStart = rangeStartTimestamp
        currentRangeEnd = rangeEndTimestamp
        this.vehicleId = vehicleId
        getFilteredJourneys(vehicleId, rangeStartTimestamp, rangeEndTimestamp, 0)
    }

    /**
     * Get the next page of the vehicle's journeys.
     */
    fun getNextPage() {
        var page = 0
        // With no meta yet this requests page 0, otherwise currentPage + 1 (after page 1 of 3,
        // page 2).
        if (currentMeta != null) page = currentMeta!!.currentPage + 1
        getFilteredJourneys(vehicleId, currentRangeStart, currentRangeEnd, page)
    }

    /**
     * Returns true if there is a next page to load
     */
    fun hasNext(): Boolean {
        // currentPage 3 of 3 gives false, and so does no meta at all.
        return currentMeta != null && currentMeta!!.currentPage < currentMeta!!.totalPages
    }

    /**
     * Updates the ordering ot the list */
    fun updateOrder() {
        currentOrder = currentOrder.nextOrder()
        // Returning to DEFAULT reloads page 0 and drops later pages; other orders re-sort only
        // journeyList and do nothing before a first page has arrived.
        if (currentOrder == VehicleJourneysOrderBy.DEFAULT) {
            getFilteredJourneys(vehicleId, currentRangeStart, currentRangeEnd, 0)
        } else if (summary != null && vehicle != null) {
            onJourneysLoaded.invoke(applyFilters(journeyList), summary!!, vehicle!!)
        }
    }

    /**
     * Gets the Journeys of the given vehicle and time range from the specified page
     *
     * @param vehicleId Id of the vehicle we want to get its trips from
     * @param rangeStartTimestamp Timestamp of the Start of the range
     * @param rangeEndTimestamp Timestamp of the End of the range
     * @param page Page that we want to fetch the data from
     */
    internal fun getFilteredJourneys(vehicleId: Int, rangeStartTimestamp: Long, rangeEndTimestamp: Long, page: Int) {
        onLoading.invoke()
        DriverBehaviourRespository.getVehicleJourneys(vehicleId, page, rangeStartTimestamp.toString(), rangeEndTimestamp.toString(), { response ->
            // An empty first page on the first request is retried once
            if (response.journeys?.size == 0 && page == 0 && isFirstTime) {
                isFirstTime = false
                // isFirstTime is cleared first, so a second empty result goes to manageSuccess.
                doAsync { getFilteredJourneys(vehicleId, rangeStartTimestamp, rangeEndTimestamp, page) }
            } else {
                manageSuccess(response)
            }
        }, {
            onError.invoke()
        })
    }

    /**
     * Manage a success response
     */
    internal fun manageSuccess(journeyList: BehaviourVehicleJourneyList) {
        currentMeta = journeyList.meta
        val pageJourneys: List<BehaviourVehicleJourney> = journeyList.journeys ?: listOf()
        // Only currentPage 1 replaces the list and summary; any other page, or a null meta, is
        // appended.
        if (currentMeta != null && currentMeta!!.currentPage == 1) {
            this.journeyList = pageJourneys.toMutableList()
            this.summary = journeyList.summary
            this.vehicle = journeyList.vehicle
            // Throws if a first-page response has no summary or vehicle.
            onJourneysLoaded.invoke(applyFilters(pageJourneys), summary!!, vehicle!!)
        } else {
            this.journeyList.addAll(pageJourneys)
            // Only the new page is sorted, so order holds within each page, not across the whole
            // list.
            onNextPageLoaded.invoke(applyFilters(pageJourneys))
        }
    }

    /**
     * Applies the Filters to the given journey List
     *
     * @param journeyList List of Journeys that we want to process*/
    private fun applyFilters(journeyList: List<BehaviourVehicleJourney>): List<BehaviourVehicleJourney> {
        var journeys = journeyList

        if (currentOrder == VehicleJourneysOrderBy.HIGH_TO_LOW) {
            // Null scores sort below all others, so they come last here and first in LOW_TO_HIGH.
            journeys = ArrayList(journeys).sortedByDescending { it.score }
        }

        if (currentOrder == VehicleJourneysOrderBy.LOW_TO_HIGH) {
            journeys = ArrayList(journeys).sortedByDescending { it.score }.asReversed()
        }

        return journeys
    }
}
