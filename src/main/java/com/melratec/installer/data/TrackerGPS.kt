/*
 * Mutable GPS readings for a tracker; each field stays null until it is decoded.
 */
package com.melratec.installer.data

data class TrackerGPS(
    var fix:Boolean? = null,
    var source:GPSSource? = null,
    var signalLevel:Int? = null,
    var hdop:Float? = null,
    var satellites:Int? = null
)
