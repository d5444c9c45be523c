package com.melratec.installer.data

/**
 * Install phase sent in the low nibble of advert byte 2; the ordinal is the wire code.
 */
enum class InstallPhase {
    INSTALL_START,
    INSTALL_CHECK_POWER,
    INSTALL_CHECK_BATTERY,
    INSTALL_CHECK_IGNITION,
    INSTALL_CHECK_GSM,
    INSTALL_CHECK_GPS,
    INSTALL_CHECK_VTS,
    INSTALL_CHECK_HELLO,
    INSTALL_CHECK_REPORT,
    INSTALL_CHECK_IMMOBILISER,
    INSTALL_CHECK_AUX,
    INSTALL_CHECK_CONFIG,
    INSTALL_COMPLETE
}
