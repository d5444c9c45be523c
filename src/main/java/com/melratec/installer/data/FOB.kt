/*
 * Holds a fob seen at a MAC address along with its raw advertised bytes, and derives an
 * eight-hex-digit id from that address; mock builds a test fob with a fixed or random address.
 */
package com.melratec.installer.data

import android.util.Log
import com.melratec.installer.extensions.toHexString
import java.util.Date

class FOB {
    var macAddress:String? = null
    var id:String? = null
    var discovered:Long? = Date().time
    var rawData:ByteArray? = null

    companion object {
        fun mock(randomMac:Boolean = false, forceId:String = "078CA62D"): FOB {
            val data = FOB()
            data.id = forceId
            data.discovered = Date().time + 999999999
            data.macAddress = if(randomMac) "89:89:89:89:89:${(0..99).random()}" else "89:89:89:89:89:89"
            return data
        }
    }

    constructor()
    /**
     * If the address does not split into exactly six colon-separated parts, the id stays null; for
     * example, 11:22:07:8C:A6:2D gives id 078CA62D.
     */
    constructor(address:String, byteArray:ByteArray) : this() {
        macAddress = address

        // id is built from the last four octets of the MAC address
        val s = address.split(":")
        if( s.size == 6){
            id = "${s[2]}${s[3]}${s[4]}${s[5]}"
        }
        Log.e("ERROW", "${byteArray.toHexString()} ${byteArray.size}")
        rawData = byteArray
    }

    override fun toString(): String {
        return "FOB id:$id"
    }
}
