package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2

/**
 * The soft key's link to the unit: IDLE, SEARCHING (scanning), CONNECTING, WRITING (the handshake)
 * and CONNECTED (written, so unlocked).
 */
enum class BTState {
    IDLE,
    SEARCHING,
    CONNECTING,
    WRITING,
    CONNECTED
}
