package com.melratec.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.widget.ImageView

fun Bitmap.tint(color: Int): Bitmap {
    // Sets the source image color filter.
    val paint = Paint()
    // SRC_IN keeps the source alpha and replaces every colour with the given colour, so only the
    // opaque shape is tinted.
    val porterDuffFilter: PorterDuffColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    paint.colorFilter = porterDuffFilter

    // Create bitmap result to be returned
    val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    // Main magic. Draw on canvas the source drawable with color filter applied
    val canvas = Canvas(result)
    canvas.drawBitmap(this, Rect(0, 0, width, height), Rect(0, 0, width, height), paint)

    return result
}

fun Drawable.tint(color: Int): Drawable {
    // Sets the source image color filter.
    val porterDuffFilter: PorterDuffColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    // The filter is set on this drawable itself, and the same instance is returned.
    colorFilter = porterDuffFilter

    return this
}

fun ImageView.tint(color: Int) {
    // Throws a NullPointerException when the view has no drawable.
    setImageDrawable(drawable.tint(color))
}

fun Bitmap.rotate(degrees: Float): Bitmap {
    var matrix = Matrix().apply {
        postRotate(degrees)
    }
    // For angles that are not multiples of 90 the result grows, for example about 142x142 for a
    // 100x100 bitmap at 45 degrees.
    return Bitmap.createBitmap(this,0, 0, this.width, this.height, matrix, true)
}
