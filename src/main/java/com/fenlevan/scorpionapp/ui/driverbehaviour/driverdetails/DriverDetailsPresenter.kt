/*
 * Turns the VehicleJourneysManager results into calls on the View and sends view events to the
 * manager or to JourneyRepository. The manager takes four callbacks: a fresh result with journeys,
 * summary and vehicle, an appended page, a loading start, and an error. All the loading state
 * lives in the manager, while the presenter keeps only the vehicle id.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.ui.domain.JourneyRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.reduce
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.melratec.utils.DateRange
import com.melratec.utils.secondsRangeToTime

class DriverDetailsPresenter(private val view: DriverDetailsContract.View, private val vehicleId: Int) :
        DriverDetailsContract.Presenter {
    private var vehicleScoresManager: VehicleJourneysManager = VehicleJourneysManager({ journeys, summary, vehicle ->
        view.hideLoading()
        view.showVehicleJourneys(journeys)

        // Null fields get defaults, so a null count shows "0" and a null total time formats as 0
        // seconds. The score is cut to an Int by toInt.
        view.showMainInfo(
                vehicle.driverName ?: "",
                vehicle.registration ?: "",
                summary.journeyCount?.toString() ?: "0",
                (summary.totalJourneyTime ?: 0).secondsRangeToTime(),
                summary.score?.toInt() ?: 0
        )

    }, { journeys ->
        view.hideLoading()
        view.addVehicleJourneys(journeys)
    }, {
        // This is the only manager callback that shows the spinner, and each of the others hides
        // it.
        view.showLoading()
    }, {
        view.hideLoading()
        view.showErrorRetrievingVehicleScore()
    })

    override fun vehicleJourneyPressed(journey: BehaviourVehicleJourney) {
        view.showLoading()

        // The start and end dates are passed as their toString forms.
        JourneyRepository.getJourney(vehicleId, journey.startDate.toString(), journey.endDate.toString(), {
            view.hideLoading()

            it.reduce(30)

            // The crash key records the vehicle and time window, so a crash in the details screen
            // can be traced to this journey.
            Analytics.getInstance().setCrashKey("journey_details", "${it.vehicleId} ${it.startTime} ${it.endTime}")

            // A null start or end time throws here, after the spinner was already hidden.
            view.openJourneyDetails(JourneyDetailsData(it.vehicleId, it.startTime!!, it.endTime!!))
        }, {
            view.hideLoading()
            // A failure reuses the vehicle-score error message.
            view.showErrorRetrievingVehicleScore()
        })
    }

    override fun loadVehicleJourneysNextPage() {
        if (vehicleScoresManager.hasNext()) {
            vehicleScoresManager.getNextPage()
        }
    }

    override fun rangeSelected(range: DateRange) {
        // A new range restarts the manager's query for this vehicle from range.from to range.to.
        vehicleScoresManager.getJourneys(vehicleId, range.from, range.to)
    }

    override fun scorePressed() {
        vehicleScoresManager.updateOrder()
    }
}
