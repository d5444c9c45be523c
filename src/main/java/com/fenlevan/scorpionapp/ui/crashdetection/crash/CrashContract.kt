package com.fenlevan.scorpionapp.ui.crashdetection.crash

interface CrashContract {

    /**
     * COUNTDOWN: the seconds left before the emergency alert; END: the alert has been sent.
     */
    enum class State {
        COUNTDOWN,
        END
    }

    interface View {
        fun showState(state: State)
        fun close()
    }

    interface Presenter {
        fun countDownFinished()
        fun cancelCountdown()
    }
}
