/*
 * Accepts log messages from the technology and drops them without output.
 */
package com.fenlevan.melratec.crashdetection

import com.dallarix.realsafetechnology.RSTLoggerDelegate
import com.dallarix.realsafetechnology.RealsafeTechnology

internal object NoOpLoggerDelegate : RSTLoggerDelegate {
    override fun realSafe(technology: RealsafeTechnology?, message: String?) {}
}
