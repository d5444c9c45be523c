/*
 * Wraps a vehicle as a map item by passing its coordinates, a marker bitmap and a rotation to
 * MapItem. The marker and rotation are chosen by companion functions, because they run as
 * superclass constructor arguments before the instance exists.
 */
package com.fenlevan.scorpionapp.ui.map.markers

import android.graphics.Bitmap
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.map.MapItem

class VehicleMapItem (val vehicle: Vehicle)
    : MapItem(vehicle, vehicle.position!!.lat, vehicle.position!!.lng, alarmMarkerOf(vehicle), rotationOf(vehicle)) {

    companion object {

        /**
         * Checks in order: state ALM, then state ALT, then any non-MOVING status. Only a moving
         * vehicle gets the painted speed marker.
         */
        private fun alarmMarkerOf(vehicle: Vehicle): Bitmap {
            val vehiclePosition = vehicle.position!!
            val context = App.instance.baseContext

            if(vehicle.position?.state=="ALM"){
                return BitmapBuilder.getAlarmMarker(context)
            }
            else if(vehicle.position?.state=="ALT"){
                return BitmapBuilder.getAlertMarker(context)
            }
            else if(vehiclePosition.status != VehiclePosition.VehicleStatus.MOVING){
                return BitmapBuilder.getStatusMarker(context, vehicle.position!!.status)!!
            }

            return CustomMapMarker.paintCarMarker(context, vehicle)
        }

        /**
         * Alarm, alert and non-moving markers stay unrotated. A moving vehicle with bearing 0 gets
         * -90, and one with bearing 90 gets 0.
         */
        private fun rotationOf(vehicle: Vehicle) = when{
            vehicle.position?.state=="ALM"||vehicle.position?.state=="ALT" -> 0F;
            vehicle.position!!.status == VehiclePosition.VehicleStatus.MOVING ->
                (vehicle.position!!.bearing - 90).toFloat()
            else ->  0.0F
        }
    }


}
