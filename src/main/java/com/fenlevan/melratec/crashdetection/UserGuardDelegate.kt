/*
 * Forwards each user guard event from the technology to the listeners on RSTCrashDetection on the
 * UI thread, and keeps countdownFinished in step.
 */
package com.fenlevan.melratec.crashdetection

import com.dallarix.realsafetechnology.RSTUserGuard
import com.dallarix.realsafetechnology.RSTUserGuardDelegate
import com.dallarix.realsafetechnology.RealsafeTechnology
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class UserGuardDelegate(private val detection: RSTCrashDetection) : RSTUserGuardDelegate {
    override fun realSafe(technology: RealsafeTechnology?, guard: RSTUserGuard?, value: Int) {
        // The work moves to a background thread and straight back to the UI thread, so listeners
        // run on the UI thread.
        detection.doAsync {
            uiThread {
                // A null guard is dropped, and guard values other than the three listed do
                // nothing.
                guard?.let {
                    when (it) {
                        RSTUserGuard.waiting -> {
                            detection.onCountDownListener?.invoke(value)
                        } RSTUserGuard.end -> {
                        // The flag is set before the listener runs, so the listener already sees
                        // true.
                        detection.countdownFinished = true
                            detection.onCountDownEnd?.invoke()
                        } RSTUserGuard.activated -> {
                        detection.countdownFinished = false
                            // Started here and stopped again by resetCountdown.
                            RSTManager.instance.serviceMessenger.start()
                            detection.onEmergencyListener?.invoke()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }
}
