/*
 * Splits a byte into its two 4-bit halves, reads single bits and prints byte arrays as lowercase
 * hex.
 */
package com.melratec.installer.extensions

/**
 * Masking before dividing removes the sign: 0xA5 becomes Int -91, masking gives 0xA0, and dividing
 * by 16 gives 10.
 */
fun Byte.getFirstNibble() = toInt().and(0xf0).div(16)

fun Byte.getSecondNibble() = toInt().and(0x0f)

fun ByteArray.toHexString() = joinToString("") { "%02x".format(it) }

fun Byte.getBit(position: Int): Int = toInt().shr(position).and(1)

/**
 * JvmName avoids a clash with getFirstNibble, whose static signature is the same.
 */
val Byte.firstNibble: Int
    @JvmName("firstNibbleOf") get() = getFirstNibble()

val Byte.secondNibble: Int
    @JvmName("secondNibbleOf") get() = getSecondNibble()
