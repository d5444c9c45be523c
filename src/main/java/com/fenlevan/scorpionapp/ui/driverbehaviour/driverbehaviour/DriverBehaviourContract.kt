/*
 * Pairs a presenter for range, paging and score-order events with a view that shows vehicle scores
 * and the loading and error states.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.melratec.utils.DateRange

interface DriverBehaviourContract {

    interface Presenter {
        fun rangeSelected(range: DateRange)
        fun loadVehicleScoresNextPage()
        fun scorePressed()
    }

    interface View {
        /**
         * showVehicleScores replaces the list, and addVehicleScores appends the next page.
         */
        fun showVehicleScores(scores: List<BehaviourVehicleScore>)
        fun addVehicleScores(scores: List<BehaviourVehicleScore>)
        fun showLoading()
        fun hideLoading()
        fun showErrorRetrievingVehicleScore()
        fun showGenericError()
    }
}
