/*
 * Builds the bitmaps used as map markers: vehicle-type icons, speed backgrounds, status icons,
 * journey start and end icons, and alert and alarm icons. Each public getter reads its pixel width
 * and height from dimension resources of the passed Context. It then hands the icon name and those
 * sizes to the private getBitmap, which delegates to ImageUtils.resizeIcon. The two speed getters
 * also pass the result through the rotate extension with 90 degrees. The object keeps no state, so
 * the getters can be called in any order.
 */
package com.fenlevan.scorpionapp.ui.map.markers

import android.content.Context
import android.graphics.Bitmap
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.util.ImageUtils
import com.melratec.utils.rotate

object BitmapBuilder {

    fun  getCarBitmap(context: Context): Bitmap? = context.resources
        .run {
            getBitmap(context,"icn_car_map", getDimensionPixelSize(R.dimen.car_icon_width),
                getDimensionPixelSize(R.dimen.car_icon_height))
        }

    fun getBikeBitmap(context: Context):Bitmap?{
        return context.resources
            .run{
                getBitmap(context, "icn_bike_map", getDimensionPixelSize(R.dimen.bike_icon_width),
                    getDimensionPixelSize(R.dimen.bike_icon_height) )
            }
    }

    fun getHGVBitmap(context: Context):Bitmap?{
        return context.resources
            .run{
                getBitmap(context, "icn_hgv_map", getDimensionPixelSize(R.dimen.hgv_icon_width),
                    getDimensionPixelSize(R.dimen.hgv_icon_height))
            }
    }

    fun getVanBitmap(context: Context):Bitmap?{
        return context.resources
            .run{
                getBitmap(context, "icn_van_map", getDimensionPixelSize(R.dimen.van_icon_width),
                    getDimensionPixelSize(R.dimen.van_icon_height))
            }
    }

    /**
     * The speed_icon dimensions are applied before the 90-degree rotate call, so they describe the
     * icon in its unrotated orientation.
     */
    fun getSpeedBitmap(context: Context)=context.resources
        .run {
            getBitmap(context, "icn_speed_map", getDimensionPixelSize(R.dimen.speed_icon_width),
                getDimensionPixelSize(R.dimen.speed_icon_height))
                .rotate(90F)
        }

    fun getSpeedBlueBitmap(context: Context)=context.resources
        .run {
            // Uses the same dimensions and rotation as getSpeedBitmap and differs only in icon
            // name, so CustomMapMarker lays out text identically on either background.
            getBitmap(context, "icn_speed_map_blue", getDimensionPixelSize(R.dimen.speed_icon_width),
                getDimensionPixelSize(R.dimen.speed_icon_height))
                .rotate(90F)
        }

    /**
     * One dimension, car_status_icon_height, sizes both sides, so the icon is square. Only PARKED,
     * IGNITION and IDLE map to an icon. Every other status, such as MOVING, falls through to null,
     * so callers must exclude or handle those statuses.
     */
    fun getStatusMarker(context: Context, status: VehiclePosition.VehicleStatus):Bitmap? {
        val iconSize = context.resources.getDimensionPixelSize(R.dimen.car_status_icon_height)
        when(status){
            VehiclePosition.VehicleStatus.PARKED -> return getBitmap(context,"icn_vehicle_details_parked", iconSize, iconSize)
            VehiclePosition.VehicleStatus.IGNITION -> return getBitmap(context,"icn_vehicle_details_ign", iconSize,iconSize)
            VehiclePosition.VehicleStatus.IDLE -> return getBitmap(context,"icn_vehicle_details_idl", iconSize,iconSize)
            else -> {}
        }
        return null
    }
    fun getStartMarker(context: Context)=context.resources
        .run {
            // The start marker is square and sized from its height dimension alone, unlike
            // getEndMarker, which reads a separate width and height.
            val iconSize = getDimensionPixelSize(R.dimen.start_journey_icon_height)
            getBitmap(context, "icn_journey_start", iconSize, iconSize)
        }

    fun getAlertMarker(context: Context) = context.resources
        .run { getBitmap(context, "icon_alert", getDimensionPixelSize(R.dimen.alert_icon_width),
            getDimensionPixelSize(R.dimen.alert_icon_height)) }

    /**
     * Reuses the alert icon dimensions, so alarm and alert markers are always the same size.
     */
    fun getAlarmMarker(context: Context) = context.resources
        .run { getBitmap(context, "icon_alarm", getDimensionPixelSize(R.dimen.alert_icon_width),
            getDimensionPixelSize(R.dimen.alert_icon_height)) }

    fun getEndMarker(context: Context) = context.resources
        .run {  getBitmap(context, "icn_journey_end",
            getDimensionPixelSize(R.dimen.end_journey_icon_width),
            getDimensionPixelSize(R.dimen.end_journey_icon_height))
        }

    /**
     * Every getter loads its icon through this one method, so any change here affects all markers.
     */
    private fun getBitmap(context: Context, name: String, width: Int, height: Int): Bitmap {
        return ImageUtils.resizeIcon(context, name, width, height)
    }
}
