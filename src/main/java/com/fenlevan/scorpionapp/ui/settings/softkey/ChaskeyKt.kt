package com.fenlevan.scorpionapp.ui.settings.softkey

import com.fenlevan.scorpionapp.ui.util.JLog

/**
 * Encrypts this block with Chaskey and returns the encrypted block followed by the phone id.
 */
fun IntArray.encrypt(key: IntArray, phoneId: IntArray): IntArray {
    val chaskey = Chaskey()

    // expand_key writes the four words of the expanded key over the start of the array it is given
    val expanded = key.copyOf()
    chaskey.expand_key(expanded)
    val keyExp = expanded.copyOf(4)

    val io = IntArray(16)
    for (i in io.indices) {
        io[i] = 0
    }

    var j = 0

    // The receiver must hold at most 16 ints, or io[j] throws ArrayIndexOutOfBoundsException.
    // Unused slots stay zero.
    for (i in this.indices) {
        io[j] = this[i]
        j++
    }

    JLog.e("ENCRYPTION IO Before: " + io.size + " ints")

    val encryptedIO = chaskey.chas_encrypt(io, keyExp)

    JLog.e("ENCRYPTION IO After: " + encryptedIO.size + " ints")

    val response = IntArray(20)

    for (i in response.indices) {
        response[i] = 0
    }

    var k = 0

    // encryptedIO.size + phoneId.size must not exceed 20, or a write below throws. For example, a
    // 16-int block leaves room for a 4-int phone id.
    for (i in encryptedIO.indices) {
        response[k] = encryptedIO[i]
        k++
    }

    k = 0

    for (i in phoneId.indices) {
        // The phone id starts right after the encrypted block, so its offset follows the block
        // length.
        response[encryptedIO.size + k] = phoneId[i]
        k++
    }

    JLog.e("ENCRYPTION RESPONSE: " + response.size + " ints")

    return response
}

/**
 * "%02x" pads to at least two digits: 10 gives "0x0a" and 300 gives "0x12c". Negative ints print
 * as eight two's-complement digits.
 */
fun IntArray.toHexString(): String {
    return "[" + this.joinToString(",") { String.format("0x%02x", it) } + "]"
}
