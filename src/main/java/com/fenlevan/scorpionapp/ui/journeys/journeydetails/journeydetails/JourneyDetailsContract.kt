/*
 * Contract between the journey-details map screen and its presenter. The presenter receives taps
 * on map items, taps on the map, taps on the details button and the map-ready signal. It drives
 * the view to draw position items, move the camera, show or hide cards, and show loading or a
 * failed journey load.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.map.MapItem

interface JourneyDetailsContract {

    interface Presenter {
        fun itemPressed(item: MapItem)
        fun mapPressed()
        fun mapReady()
        fun showDetailsPressed()
    }

    interface View {
        fun initFragments()
        fun drawItems(items: List<PositionMapItem>)
        fun moveToShowAllItems()
        fun showPositionCard(vehiclePosition: VehiclePosition, registration: String)
        fun showJourneyDetailsCard(journey: Journey)
        fun hideCards()
        fun moveToItem(item: MapItem, zoom: Float)
        fun getZoomLevel(): Float
        fun showLoading()
        fun hideLoading()
        fun showErrorRetrievingJourney()
    }
}
