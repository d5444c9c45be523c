/*
 * Bitmap helpers for map icons: loading and scaling a drawable by name, tinting a bitmap in place,
 * and picking a random opaque color.
 */
package com.fenlevan.scorpionapp.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import java.util.Random

object ImageUtils {

    fun resizeIcon(context: Context, iconName: String, width: Int, height: Int): Bitmap {
        // getIdentifier looks the name up among this app's drawables, and passing false to
        // createScaledBitmap scales without bilinear filtering.
        val res = BitmapFactory.decodeResource(context.resources, context.resources.getIdentifier(iconName, "drawable", context.packageName))
        return Bitmap.createScaledBitmap(res, width, height, false)
    }

    fun coloriseMapIcon(bitmap: Bitmap, color: Int): Bitmap {
        val canvas = Canvas(bitmap)
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        val paint = Paint()
        paint.colorFilter = filter
        // The bitmap is drawn onto itself through a MULTIPLY filter, so it is changed in place and
        // must be mutable, and the returned bitmap is the same object.
        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        return bitmap
    }

    fun randomColor(): Int {
        val rnd = Random()
        // Alpha is fixed at 255, and each color channel is drawn from 0 to 255.
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }

}
