/*
 * Accepts emergency alert results and discards them, so neither success nor error leads to any
 * action.
 */
package com.fenlevan.melratec.crashdetection

import com.dallarix.realsafetechnology.RSTEmergencyAlertDelegate
import com.dallarix.realsafetechnology.RealsafeTechnology

internal object NoOpEmergencyAlertDelegate : RSTEmergencyAlertDelegate {
    override fun realSafe(technology: RealsafeTechnology?, success: Boolean, error: Error?) {}
}
