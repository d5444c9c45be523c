/*
 * Turns a GATT status code into readable text by matching it against a fixed table; any code not
 * listed, such as 0x04, gives "Unknown error".
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth

/**
 * Text for the status codes that GATT callbacks report.
 */
object SoftKeyGattErrorCodes {
    /**
     * Codes must match exactly: message(0x85) returns "GATT error", while a negative status falls
     * to the else branch.
     */
    fun message(status: Int): String = when (status) {
        0x00 -> "Success"
        0x01 -> "Invalid handle"
        0x02 -> "Read not permitted"
        0x03 -> "Write not permitted"
        0x05 -> "Insufficient authentication"
        0x06 -> "Request not supported"
        0x07 -> "Invalid offset"
        0x08 -> "Connection timeout"
        0x0D -> "Invalid attribute length"
        0x0F -> "Insufficient encryption"
        0x13 -> "Connection terminated by the peer"
        0x16 -> "Connection terminated by this device"
        0x22 -> "Link layer response timeout"
        0x3E -> "Connection failed to be established"
        0x80 -> "No resources"
        0x81 -> "Internal error"
        0x82 -> "Wrong state"
        0x83 -> "Database full"
        0x84 -> "Busy"
        0x85 -> "GATT error"
        0x87 -> "Illegal parameter"
        0x89 -> "Authentication failed"
        0x8F -> "Connection congested"
        0x101 -> "GATT failure"
        else -> "Unknown error"
    }
}
