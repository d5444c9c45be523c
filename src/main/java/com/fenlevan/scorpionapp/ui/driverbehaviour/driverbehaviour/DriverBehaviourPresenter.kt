/*
 * Forwards the screen's events to a VehicleScoresManager and turns its four callbacks into view
 * calls.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import com.melratec.utils.DateRange

class DriverBehaviourPresenter(private val view: DriverBehaviourContract.View) : DriverBehaviourContract.Presenter {

    /**
     * The four callbacks replace the scores, append scores, show loading, and report an error.
     * Every callback except the loading one hides the indicator.
     */
    private val vehicleScoresManager = VehicleScoresManager({
        view.hideLoading()
        view.showVehicleScores(it)
    }, {
        view.hideLoading()
        view.addVehicleScores(it)
    }, {
        view.showLoading()
    }, {
        view.hideLoading()
        view.showErrorRetrievingVehicleScore()
    })

    override fun rangeSelected(range: DateRange) {
        vehicleScoresManager.getVehicles(range.from, range.to)
    }

    override fun loadVehicleScoresNextPage() {
        // A page is requested only when the manager reports that there are more.
        if (vehicleScoresManager.hasNext()) {
            vehicleScoresManager.getNextPage()
        }
    }

    override fun scorePressed() {
        // Each press changes the order the manager uses.
        vehicleScoresManager.updateOrder()
    }
}
