/*
 * Bit, nibble and hex helpers for decoding payload bytes; 0xAB has first nibble 10 and second
 * nibble 11.
 */
package com.melratec.installer.data

val Byte.firstNibble:Int
    get() = this.toInt().and(0xF0) / 16

val Byte.secondNibble:Int
    get() = this.toInt().and(0x0F)

val Byte.firstBit:Int
    get() = this.toInt().and(0x01)

fun Byte.getBit(position:Int):Int{
    return this.toInt().shr(position).and(0x01)
}

fun ByteArray.toHexString():String{
    return joinToString("") { "%02x".format(it) }
}

fun String.hexToByteArray(): ByteArray {
    val bytes = ByteArray(length / 2)
    // Expects an even length, with every two hex characters filling one byte; for example, "9b0c"
    // becomes 0x9B, 0x0C.
    chunked(2).forEachIndexed { index, chunk -> bytes[index] = chunk.toULong(16).toByte() }
    return bytes
}
