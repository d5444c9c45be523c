/*
 * Holds one tracker advertisement: the sender's MAC address, the raw bytes, and an id and seed
 * parsed from those bytes. build returns null when the array is shorter than 7 bytes, because then
 * id and seed stay null. mock fills in fixed sample values. discovered defaults to the creation
 * time in milliseconds.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth

import com.melratec.installer.data.hexToByteArray
import com.melratec.installer.extensions.toHexString
import java.util.Date

class TrackerPayload {
    var discovered: Long? = Date().time
    var macAddress: String? = null
    var id: Long? = null
    var seed: ByteArray? = null
    var rawData: ByteArray? = null

    constructor()

    constructor(
        address: String,
        byteArray: ByteArray
    ) : this() {
        this.macAddress = address
        // First 3 bytes hold the id, the next 4 the seed in reversed byte order
        if (byteArray.count() >= 7) {
            val data = byteArray.sliceArray(0..2)
            // If the bytes are 0B 4E 38, the id is 0x0B4E38 = 740920.
            this.id = data.toHexString().toLong(16)
            // The seed bytes 01 02 03 04 become 04 03 02 01.
            this.seed = byteArray.sliceArray(3..6).reversedArray()
        }
        // rawData is kept even when the array was too short to parse.
        this.rawData = byteArray
    }

    val isValid: Boolean
        get() = (id != null && seed != null)


    override fun toString(): String {
        return StringBuilder("id:")
            .append(id)
            .append("\n")
            .append("random number hex:")
            .append(seed?.toHexString())
            .append("\n")
            .append("random number:")
            .append(seed?.toHexString()?.toLong(16) ?: 0)
            .append("\n")
            .append("rawData:")
            .append(rawData?.toHexString())
            .toString()
    }

    companion object {
        fun mock(randomMac: Boolean = false): TrackerPayload? {
            val payload = TrackerPayload()
            payload.id = 741048
            // Sets discovered 999999999 ms, about 11.6 days, after now.
            payload.discovered = Date().time + 999999999
            payload.macAddress = if (randomMac) {
                "89:89:89:89:89:" + (0..99).random().toString()
            } else {
                "89:89:89:89:89:89"
            }
            payload.seed = "01010101".hexToByteArray()
            return payload
        }

        fun build(address: String, byteArray: ByteArray): TrackerPayload? {
            val payload = TrackerPayload(address = address, byteArray = byteArray)
            if (payload.isValid) {
                return payload
            }
            return null
        }
    }
}
