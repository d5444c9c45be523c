/*
 * Wraps an Intent with action "softKeyServiceLog" and exposes its log, state, status and rssi
 * extras as typed properties.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth

import android.content.Intent
import com.melratec.utils.IntentIntExtra
import com.melratec.utils.IntentStringExtra

class SoftKeyStatusIntent() : Intent("softKeyServiceLog") {

    /**
     * Copies a received intent's extras so they can be read through these properties.
     */
    constructor(intent: Intent) : this() {
        putExtras(intent)
    }

    var log: String? by IntentStringExtra()
    var state: String? by IntentStringExtra()
    var status: String? by IntentStringExtra()
    var rssi: Int? by IntentIntExtra()
}
