/*
 * Extensions resolve resource ids for drawables, dimensions, strings and colors against the
 * application context held by Utils.app. They also convert between px and dp, between signed bytes
 * and unsigned ints, and between an Int and its four bytes, and they test or scale colors. The
 * @JvmName functions expose the same properties to Java callers under fixed names.
 */
package com.melratec.utils

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import java.util.Date

val context : Context get() = Utils.app.context

@JvmName("contextOf")
fun getContext() = context

val randomInt
    get() = (((Date().time) / 1000) % Integer.MAX_VALUE).toInt()

/**
 * Divides by density and truncates, for example 300 px at density 2.75 gives 109.
 */
fun Int.toDp() = (this / context.resources.displayMetrics.density).toInt()

fun Int.toPx() = (this * context.resources.displayMetrics.density).toInt()

fun Context.pxTodp(px: Int) = (px / resources.displayMetrics.density).toInt()

val Int.drawable
    get() = ContextCompat.getDrawable(context, this)!!

@JvmName("drawableOf")
fun Int.getDrawable() = drawable

val Int.dimen
    get() = context.resources.getDimension(this)

val Int.text: String
    get() = context.getString(this)

@JvmName("textOf")
fun Int.getText() = text

val Int.isLightColor
    get() = 1 - (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)) / 255 < 0.5

val ByteArray.uIntArray
    get() = IntArray(this.count()) { i -> this[i].toUByte().toInt() }

@JvmName("uIntArrayFrom")
fun ByteArray.getUIntArray() = uIntArray

val IntArray.byteArray
    get() = ByteArray(this.count()){ i -> this[i].toByte() }

@JvmName("byteArrayFrom")
fun IntArray.getByteArray() = byteArray

// Big-endian bytes of the value
val Int.byteArray
    get() = ByteArray(4, fun(i: Int): Byte {
        // Index 0 shifts by 24 and index 3 by 0, so 0x01020304 gives the bytes 01, 02, 03, 04.
        val shr: Int = (3 - i) * 8
        return (this shr shr).toByte()
    })

// Scales the color channels by the ratio, keeping alpha unchanged
fun Int.adjustColor(ratio: Float): Int {
    val a = this shr 24 and 0xFF
    val r = this shr 16 and 0xFF
    val g = this shr 8 and 0xFF
    val b = this and 0xFF
    // For example, 0xFF804020 with ratio 0.5 gives 0xFF402010, because each channel is truncated
    // after multiplying.
    return a shl 24 or ((r.toFloat() * ratio).toInt() shl 16) or ((g.toFloat() * ratio).toInt() shl 8) or (b.toFloat() * ratio).toInt()
}

val Int.color
    get() = ContextCompat.getColor(context, this)

@JvmName("colorOf")
fun Int.getColor() = color
