/*
 * Tells a position marker whether it is a start, end or intermediate point.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

enum class PositionCustomMapMarkerType {
    POSITION,START,END
}
