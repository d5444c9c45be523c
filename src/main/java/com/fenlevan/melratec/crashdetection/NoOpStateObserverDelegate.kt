/*
 * Receives every state change the technology reports and ignores it, so no state is tracked here.
 */
package com.fenlevan.melratec.crashdetection

import com.dallarix.realsafetechnology.RSTState
import com.dallarix.realsafetechnology.RSTStateObserverDelegate
import com.dallarix.realsafetechnology.RealsafeTechnology

internal object NoOpStateObserverDelegate : RSTStateObserverDelegate {
    override fun realSafe(technology: RealsafeTechnology?, state: RSTState?) {}
}
