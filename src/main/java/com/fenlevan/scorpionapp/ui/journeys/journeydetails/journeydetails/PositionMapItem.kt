/*
 * Turns a vehicle position and its marker type into a MapItem holding the icon and rotation used
 * for drawing. Intermediate points get a status icon, or a speed icon when the vehicle is moving.
 * Start and end points get fixed icons with no rotation.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import android.content.Context
import android.graphics.Bitmap

import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.map.markers.BitmapBuilder
import com.fenlevan.scorpionapp.ui.map.markers.CustomMapMarker

data class PositionMapItem(
        val position: VehiclePosition,
        val type: PositionCustomMapMarkerType) {

    fun getMapItem(context: Context) : MapItem {
        return when (type) {
            PositionCustomMapMarkerType.POSITION -> {
                var icon : Bitmap?
                var bearing = 0f
                // Only moving positions are rotated; every other status keeps bearing 0.
                if (position.status != VehiclePosition.VehicleStatus.MOVING){
                    icon = BitmapBuilder.getStatusMarker(context, position.status)
                }else{
                    icon = CustomMapMarker.paintSpeedMarker(context, position)
                    // Offsets the bearing by 90 degrees for the speed icon, so a bearing of 90
                    // draws at 0 and a bearing of 0 draws at -90.
                    bearing = ( position.bearing - 90).toFloat()
                }
                 MapItem(position, position.lat, position.lng, icon!!, bearing)
            }
            PositionCustomMapMarkerType.START -> {
                MapItem(position, position.lat, position.lng, BitmapBuilder.getStartMarker(context), 0f)
            }
            PositionCustomMapMarkerType.END -> {
                MapItem(position, position.lat, position.lng, BitmapBuilder.getEndMarker(context), 0f)
            }
        }
    }
}
