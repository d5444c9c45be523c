package com.fenlevan.scorpionapp.ui.crashdetection.crash

import com.fenlevan.melratec.crashdetection.RSTCrashDetection

class CrashPresenter(private val view: CrashContract.View, private val crashDetection: RSTCrashDetection) : CrashContract.Presenter {

    /**
     * The screen may open after the countdown has already ended, e.g. from the background.
     */
    init {
        view.showState(if (crashDetection.countdownFinished) CrashContract.State.END else CrashContract.State.COUNTDOWN)
    }

    override fun countDownFinished() {
        view.showState(CrashContract.State.END)
    }

    /**
     * "I'm OK": stops the sounds and the countdown, and monitoring goes on.
     */
    override fun cancelCountdown() {
        crashDetection.resetCountdown()
        view.close()
    }
}
