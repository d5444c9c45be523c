/*
 * Composes speed markers in two steps. A background from BitmapBuilder is drawn into a new
 * ARGB_8888 bitmap of the same size, and a speed label is then drawn over it. The label is either
 * the converted speed truncated to a whole number or the letter M, depending on the showSpeed
 * setting read through Injector. Both public builders place the label at one third of the width
 * and half the height, at a size of 40% of the background height. They then call paintText, which
 * rotates the canvas about that point before drawing.
 */
package com.fenlevan.scorpionapp.ui.map.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.FleetTypeFace
import com.melratec.utils.getColor

class CustomMapMarker {
    companion object {
        @JvmStatic
        fun paintCarMarker(context: Context, vehicle: Vehicle):Bitmap {
            // A position is required; a vehicle without one throws here before any drawing
            // happens.
            val vehiclePosition = vehicle.position!!
            var speedBackground = BitmapBuilder.getSpeedBitmap(context)
            // The blue background is chosen only when speed is negative and status is IGNITION.
            // For example, speed -1 with IGNITION gives blue, while speed -1 with PARKED keeps the
            // default.
            if (vehiclePosition.speed < 0 && vehiclePosition.status== VehiclePosition.VehicleStatus.IGNITION) {
                speedBackground = BitmapBuilder.getSpeedBlueBitmap(context)
            }


            // The background is drawn into a fresh mutable bitmap, and the text is then drawn into
            // that returned icon.
            val bitmap = Bitmap.createBitmap(speedBackground.width, speedBackground.height, Bitmap.Config.ARGB_8888)
            val markerCanvas = Canvas(bitmap)
            markerCanvas.drawBitmap(speedBackground, 0F, 0F, null)

            val speedText = if(Injector.instance.settings.showSpeed){
                // toInt truncates rather than rounds, so a converted 49.9 shows as 49.
                UnitsUtils.convert(vehiclePosition.speed).toInt().toString()

            }else{
                "M"
            }
            // For a 90×60 background, the text point is (30, 30) and the text size is 24 px.
            // Anchor equals center, so the canvas rotates about the point where the text is drawn.
            val center = Point(speedBackground.width/3, speedBackground.height/2)
            val anchor = Point(center.x, speedBackground.height/2)
            paintText(markerCanvas, context, speedText, vehiclePosition.bearing, speedBackground.height * 0.4F, center, anchor)

            return bitmap
        }

        /**
         * Uses the same layout as paintCarMarker but takes a bare position and always uses the
         * default background, never the blue one.
         */
        @JvmStatic
        fun paintSpeedMarker(context: Context, position: VehiclePosition): Bitmap {

            var background = BitmapBuilder.getSpeedBitmap(context)
            val bitmap = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
            val markerCanvas = Canvas(bitmap)
            markerCanvas.drawBitmap(background, 0F, 0F, null)

            val speedText = if(Injector.instance.settings.showSpeed){
                UnitsUtils.convert(position.speed).toInt().toString()

            }else{
                "M"
            }
            val center = Point(background.width/3, background.height/2)
            val anchor = Point(center.x, background.height/2)
            paintText(markerCanvas, context, speedText, position.bearing, background.height * 0.4F, center, anchor)

            return bitmap
        }


        /**
         * Rotates the canvas by -(rotation - 90) degrees about axis before drawing, so only the
         * text is turned and the background already drawn is not. For example, bearing 90 gives no
         * rotation and bearing 180 gives -90. This is the negative of the angle
         * VehicleMapItem.rotationOf returns for moving vehicles. The rotation is left on the
         * canvas afterwards, so anything drawn on it later is rotated too.
         */
        private fun paintText(canvas: Canvas, context: Context, text: String, rotation: Int, size: Float, move: Point, axis: Point) {
            val paint = Paint()
            paint.textAlign = Paint.Align.CENTER
            paint.typeface = FleetTypeFace.bold
            paint.textSize = size
            paint.isAntiAlias = true
            paint.color = R.color.md_black_1000.getColor()

            canvas.rotate(-(rotation - 90).toFloat(), axis.x.toFloat(), axis.y.toFloat())
            // Vertically centre the text on the given point
            val yPos = move.y - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(text, move.x.toFloat(), yPos, paint)
        }

    }

}
