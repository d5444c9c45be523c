/*
 * Decodes a tracker's status from a MAC address and a raw byte payload into nullable fields, and
 * provides mock builders for tests. The secondary constructor first reads the id from the address.
 * For payloads of nine or more bytes, it then checks that id against bytes 6..8 and unpacks state,
 * install phase, voltage, modem flags and GPS data from bytes 2..10 using the nibble and bit
 * helpers. isValid and installComplete then judge the decoded fields.
 */
package com.melratec.installer.data

import com.melratec.installer.extensions.firstNibble
import com.melratec.installer.extensions.getBit
import com.melratec.installer.extensions.secondNibble
import com.melratec.installer.extensions.toHexString
import java.util.Date

class Tracker {
    companion object {
        /**
         * Builds a tracker from a hex payload, taking the address from the payload's own id bytes
         * so that the constructor's id check matches.
         */
        fun mock(hexString:String): Tracker {
            // Characters 12..17 are the hex for bytes 6..8, the id bytes, which become the
            // last three octets of the address.
            val macSegment = hexString.slice(12..17)
            return Tracker(
                "89:89:89:${macSegment.slice(0..1)}:${macSegment.slice(2..3)}:${macSegment.slice(4..5)}",
                hexString.hexToByteArray()
            )
        }

        fun mock(randomMac:Boolean = false): Tracker {
            val data = Tracker()
            data.id = 741048
            // Puts discovered 999999999 ms, about eleven and a half days, ahead of now.
            data.discovered = Date().time + 999999999
            data.macAddress = if(randomMac) "89:89:89:89:89:${(0..99).random()}" else "89:89:89:89:89:89"
            data.state = UnitState.IS_ALARM
            data.installPhase = InstallPhase.INSTALL_CHECK_HELLO
            data.voltage = 15.5
            data.modemStatus = ModemStatus.ONLINE
            data.ignition = true
            data.gps = TrackerGPS(
                false,
                GPSSource.INTERNAL,
                0,
                10.0f,
                0
            )
            data.internalBatteryReady = false
            return data
        }
    }

    var discovered:Long? = Date().time
    var macAddress:String? = null
    /**
     * Null when the address has fewer than six parts or when the payload's id bytes disagree with
     * it.
     */
    var id:Long? = null
    var rawData:ByteArray? = null
    var state:UnitState? = null
    var installPhase:InstallPhase? = null
    var voltage:Double? = null
    var modemStatus:ModemStatus? = null
    var ignition:Boolean? = null
    var gps:TrackerGPS? = null
    var internalBatteryReady:Boolean? = null
    var immobiliser:Boolean? = null
    /**
     * Sixteen hdop values, one for each possible low nibble of byte 5.
     */
    val hdopLookUp = listOf(
        0.25f,
        0.50f,
        0.75f,
        1.0f,
        1.25f,
        1.50f,
        1.75f,
        2.0f,
        2.25f,
        2.50f,
        2.75f,
        3.0f,
        4.0f,
        5.0f,
        6.0f,
        7.0f
    )

    /**
     * True only for the four states listed; any other state, or null, means the install is not
     * complete.
     */
    val installComplete:Boolean
        get() = state == UnitState.IS_SET || state == UnitState.IS_UNSET || state == UnitState.IS_ALARM || state == UnitState.IS_ALERT

    fun isValid():Boolean{
        // A null id maps to Int.MAX_VALUE and fails; three octets can reach 16777215, so ids above
        // 999999 are rejected as well.
        if((id?.toInt() ?: Int.MAX_VALUE) > 999999) return false

        if( state != null &&
            installPhase != null &&
            voltage != null &&
            modemStatus != null &&
            ignition != null &&
            gps != null
        ) return true
        return false;
    }

    constructor()
    constructor(address:String, byteArray:ByteArray) : this() {
        macAddress = address

        // id is the last three octets of the MAC address, read as hex
        val s = address.split(":")
        if( s.size >= 6){
            // For example, 89:89:89:0B:4E:B8 gives 0x0B4EB8, which is 741048.
            id = "${s[3]}${s[4]}${s[5]}".toLong(16)
        }
        rawData = byteArray
        if(byteArray.size >= 9) {
            // bytes 6..8 must carry the same id as the MAC address
            val idBytes2test = byteArray.sliceArray(6..8)
            val idTest = idBytes2test.toHexString().toLong(16)
            // A mismatch clears the id, which then makes isValid return false.
            if(id != null && idTest != id) id = null

            // byte 2: unit state (high nibble), install phase (low nibble)
            val stateByte = byteArray[2]
            // A nibble at or beyond the enum's size leaves the field null; byte 0x21 gives state
            // index 2 and phase index 1.
            if(stateByte.firstNibble < UnitState.values().size) state = UnitState.values()[stateByte.firstNibble]
            if(stateByte.secondNibble < InstallPhase.values().size) installPhase = InstallPhase.values()[stateByte.secondNibble]

            // byte 3: voltage in tenths of a volt
            voltage = byteArray[3].toInt().and(0xFF) / 10.0

            // byte 4: modem status (high nibble), then ignition, gps fix, gps source and battery flags
            val modemByte = byteArray[4]
            if(modemByte.firstNibble < ModemStatus.values().size) modemStatus = ModemStatus.values()[modemByte.firstNibble]

            // Bit 3 is ignition, bit 2 the fix, bit 1 the GPSSource index (0 or 1) and bit 0 the
            // battery flag.
            ignition = (modemByte.getBit(3) == 1)

            gps = TrackerGPS().also {
                it.fix = (modemByte.getBit(2) == 1)
                it.source = GPSSource.values()[modemByte.getBit(1)]
            }

            internalBatteryReady = (modemByte.getBit(0) == 1)

            // byte 5: satellites (high nibble), hdop lookup index (low nibble)
            val gpsByte = byteArray[5]
            // A nibble is always 0..15, so both checks pass and every hdop index has an entry;
            // 0x83 gives 8 satellites and hdop 1.0.
            if(gpsByte.firstNibble <= 15) gps!!.satellites = gpsByte.firstNibble
            if(gpsByte.secondNibble <= 15) gps!!.hdop = with(gpsByte.secondNibble){
                if(this < hdopLookUp.size && this >= 0) hdopLookUp[this] else hdopLookUp[0]
            }
            // Byte 9 is read unsigned, so 0xC8 gives 200; a nine-byte payload leaves it null.
            gps!!.signalLevel = byteArray.getOrNull(9)?.toUByte()?.toInt() ?: null

            // Only the low bit of byte 10 counts; without that byte the comparison is false, not
            // null.
            immobiliser = byteArray.getOrNull(10)?.firstBit == 1
        }
    }

    override fun toString(): String {
        return "id:$id\nstate:$state\ninstallPhase:$installPhase\nvoltage:${voltage}\nmodemStatus:$modemStatus\nignition:$ignition\ngpsFix:${gps?.fix}\nsatellites:${gps?.satellites}\nhDop:${gps?.hdop}\n"
    }


}
