package com.melratec.installer.data

/**
 * Unit state sent in the high nibble of advert byte 2; the ordinal is the wire code.
 */
enum class UnitState {
    INSTALL,
    IS_UNSET,
    IS_SET,
    IS_ALARM,
    IS_ALERT
}
