/*
 * Wraps an Intent with the action "softKeyService" and exposes its soft-key settings and requests
 * as nullable typed properties backed by extra delegates.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.service

import android.content.Intent

import com.melratec.utils.IntentBooleanExtra
import com.melratec.utils.IntentIntExtra
import com.melratec.utils.IntentStringExtra

class SoftKeyIntent: Intent {

    constructor(): super("softKeyService")
    /**
     * Copies only the extras of the given intent, so a received intent becomes readable through
     * the typed properties.
     */
    constructor(intent: Intent?): this() {
        if (intent != null) {
            putExtras(intent)
        }
    }

    var config: String? by IntentStringExtra()
    var rssiThreshold: Int? by IntentIntExtra()
    var requestLog: Int? by IntentIntExtra()
    var requestStatus: Int? by IntentIntExtra()
    var notifications: Boolean? by IntentBooleanExtra()

}
