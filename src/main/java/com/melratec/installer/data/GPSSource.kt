package com.melratec.installer.data

/**
 * GPS source sent as bit 1 of advert byte 4; the ordinal is the wire code.
 */
enum class GPSSource {
    INTERNAL,
    EXTERNAL
}
