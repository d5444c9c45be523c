/*
 * Holds a payload and the GATT service and characteristic UUIDs it targets.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2

import java.util.UUID

data class DataToWrite(
    var data: ByteArray,
    var service: UUID,
    var characteristic: UUID
)
