/*
 * Loads paged vehicle scores from DriverBehaviourRespository for a time range and reports them
 * through the four callbacks. getVehicles must be called first, because it stores the range that
 * getNextPage and updateOrder reuse. Page 1 replaces the cached scoreList, and later pages are
 * appended to it. The group filter, vehicle filter and sort order are applied locally to that
 * cache without a new request, except when the order returns to DEFAULT, which refetches page 1.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScoreList
import com.fenlevan.scorpionapp.data.models.Meta
import com.fenlevan.scorpionapp.ui.domain.DriverBehaviourRespository
import org.jetbrains.anko.doAsync
import kotlin.math.ceil

class VehicleScoresManager(private var onVehiclesLoaded: (vehicles: List<BehaviourVehicleScore>) -> Unit,
                           private var onNextPageLoaded: (vehicles: List<BehaviourVehicleScore>) -> Unit,
                           private var onLoading: () -> Unit,
                           private var onError: () -> Unit) {
    private var currentRangeStart: Long = 0
    private var currentRangeEnd: Long = 0
    private var currentMeta: Meta? = null
    private var scoreList = mutableListOf<BehaviourVehicleScore>()
    private var currentOrder: VehicleScoresOrderBy = VehicleScoresOrderBy.DEFAULT
    private var groupFilter: String? = null
    private var vehicleFilter: String? = null
    private val initialPage = 1
    internal var isFirstTime = true

    fun getVehicles(start: Long, end: Long) {
        currentRangeStart = start
        currentRangeEnd = end
        getFilteredVehicles(start, end, initialPage)
    }

    fun getNextPage() {
        // Without meta from an earlier response, this falls back to page 1.
        val page = currentMeta?.let { it.currentPage + 1 } ?: initialPage
        getFilteredVehicles(currentRangeStart, currentRangeEnd, page)
    }

    fun hasNext(): Boolean {
        return currentMeta != null && currentMeta!!.let {
            // With totalPages 45 and itemCount 20, ceil(2.25) is 3, so page 2 reports a next page
            // and page 3 does not.
            it.currentPage < ceil(it.totalPages.toDouble() / it.itemCount.toDouble())
        }
    }

    fun setGroupFilter(groupName: String?) {
        groupFilter = groupName
        onVehiclesLoaded(applyFilters(scoreList))
    }

    fun setVehicleFilter(vehicleName: String?) {
        vehicleFilter = vehicleName
        onVehiclesLoaded(applyFilters(scoreList))
    }

    fun updateOrder() {
        currentOrder = currentOrder.nextOrder()
        // Only a return to DEFAULT triggers a network reload; the other orders re-sort the cache.
        if (currentOrder == VehicleScoresOrderBy.DEFAULT)
            getFilteredVehicles(currentRangeStart, currentRangeEnd, initialPage)
        else
            onVehiclesLoaded(applyFilters(scoreList))
    }

    private fun applyFilters(list: List<BehaviourVehicleScore>): List<BehaviourVehicleScore> {
        val filteredList: List<BehaviourVehicleScore> =
                if (groupFilter != null) {
                    // A null filter leaves the list unchanged; a row with null groups never
                    // matches.
                    list.filter { score -> score.groups?.contains(groupFilter!!) == true }
                } else list

        return (if (vehicleFilter != null) {
            // Registration matching is a case-insensitive substring test.
            filteredList.filter { score -> score.registration?.contains(vehicleFilter!!, true) == true }
        } else filteredList).let {
            if (currentOrder == VehicleScoresOrderBy.HIGH_TO_LOW) {
                it.sortedByDescending { score -> score.score }
            } else it
        }.let {
            if (currentOrder == VehicleScoresOrderBy.LOW_TO_HIGH) {
                // Kotlin ranks null scores lowest, so descending puts them last and the reversed
                // view puts them first.
                it.sortedByDescending { score -> score.score }.asReversed()
            } else it
        }
    }

    internal fun getFilteredVehicles(start: Long, end: Long, page: Int) {
        onLoading()
        DriverBehaviourRespository.getVehicles(page, start.toString(), end.toString(), {
            // An empty first page on the first request is retried once
            if (it.vehicleScores != null && it.vehicleScores?.isEmpty()!! && page == initialPage && isFirstTime) {
                isFirstTime = false
                // The retry runs on a background thread through doAsync.
                doAsync {
                    getFilteredVehicles(start, end, page)
                }
            } else {
                manageSuccess(it)
            }
        },
                { onError() })
    }

    internal fun manageSuccess(vehicleScoreList: BehaviourVehicleScoreList) {
        currentMeta = vehicleScoreList.meta
        val scores = vehicleScoreList.vehicleScores!!
        // Both meta and vehicleScores must be non-null here, or the !! operators throw.
        return if (currentMeta!!.currentPage == initialPage) {
            scoreList = scores.toMutableList()
            onVehiclesLoaded(applyFilters(scores))
        } else {
            scoreList.addAll(scores)
            // Only the new page is filtered and sorted before it is passed on, so sorting applies
            // within that page and not across the whole list.
            onNextPageLoaded(applyFilters(scores))
        }
    }
}
