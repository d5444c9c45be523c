/*
 * Loads one journey for the map screen, then shows it as a details card and a set of map markers.
 * mapReady starts the load, and the fetch path depends on whether driver mode is on. On success
 * the journey is kept in a field that later taps on markers and on the details button read from.
 * Map taps hide the cards. Marker taps show a position card and move the camera.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.JourneyRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.reduce
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.util.Analytics

class JourneyDetailsPresenter(private val view: JourneyDetailsContract.View, val data: JourneyDetailsData) : JourneyDetailsContract.Presenter {

    private var journey : Journey? = null

    init {
        view.initFragments()
    }

    override fun itemPressed(item: MapItem) {

        // Assumes every tapped item wraps a VehiclePosition, as the items built by
        // buildMarkersList do.
        val position = item.data as VehiclePosition
        val registration = journey?.vehicle?.registration ?: ""
        view.showPositionCard(position,registration)
        // Zooms in to at least 16 and never zooms out; a current level of 18 stays at 18, while 12
        // becomes 16.
        val zoom = if (view.getZoomLevel() > 16f) view.getZoomLevel() else 16f
        view.moveToItem(item, zoom)
    }

    override fun mapPressed() {
        view.hideCards()
    }

    override fun mapReady() {
        showPositions()
    }

    override fun showDetailsPressed() {
        journey?.let { view.showJourneyDetailsCard(it) }
    }

    private fun showPositions(){
        view.showLoading()
        // A driver's session is refused the fleet path: the driver API gives the driver's own journey.
        val getJourney: (String, String, (Journey) -> Unit, ((APIError) -> Unit)?) -> Unit =
            if (Injector.instance.settings.isDriverMode) { start, end, success, error -> DriverRepository.getJourney(start, end, success, error) }
            else { start, end, success, error -> JourneyRepository.getJourney(data.vehicleId, start, end, success, error) }
        // The from/to values are handed to the repositories as their decimal string form.
        getJourney(data.from.toString(), data.to.toString(),{ journey ->

            view.hideLoading()

            // Passes half the position count to reduce, for example 5 for 10 positions; this is
            // skipped when positions is null.
            journey.positions?.let { journey.reduce(it.size/2) }

            Analytics.getInstance().setCrashKey("journey_details", journey.vehicleId.toString()+" "+journey.startTime.toString()+" "+journey.endTime.toString())

            // Kept so that itemPressed can read the registration and showDetailsPressed can reopen
            // the card; both do nothing useful until this runs.
            this.journey = journey
            view.showJourneyDetailsCard(journey)
            view.drawItems(buildMarkersList(journey.positions ?: emptyList()))
            view.moveToShowAllItems()
        },{ _: APIError ->
            view.hideLoading()

            view.showErrorRetrievingJourney()
        })
    }

    /**
     * Orders markers as positions 1..n-1 (last marked END), then position 0 as START appended
     * last; three positions give [p1 POSITION, p2 END, p0 START], one gives only START, and an
     * empty list gives no markers.
     */
    private fun buildMarkersList(positions : List<VehiclePosition>): List<PositionMapItem> {

        val markers = mutableListOf<PositionMapItem>()

        for (i in 1 until  positions.size)
            if (i == positions.size -1)
                markers.add(PositionMapItem(positions[i], PositionCustomMapMarkerType.END))
            else
                markers.add(PositionMapItem(positions[i], PositionCustomMapMarkerType.POSITION))

        if (positions.isNotEmpty())
            markers.add(PositionMapItem(positions[0], PositionCustomMapMarkerType.START))

        return markers
    }
}
