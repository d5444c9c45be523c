package com.melratec.installer.data

/**
 * Modem status sent in the high nibble of advert byte 4; the ordinal is the wire code.
 */
enum class ModemStatus {
    OFF,
    SEARCHING,
    REGISTERED,
    ONLINE
}
