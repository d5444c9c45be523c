package com.melratec.utils.views

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import java.util.Timer
import kotlin.concurrent.timer

abstract class TimerFragment: Fragment() {
    /**
     * Period in milliseconds between timerLoop runs; it is read only when the view is created.
     */
    open val REFRESH_RATE = 5000L

    var timer: Timer? = null

    // Stops the timer once this fragment is no longer the topmost one.
    open fun timerLoop() {
        val topFragment = fragmentManager?.fragments?.lastOrNull()
        // A null fragment manager or empty list also counts as not topmost, so the timer stops.
        if (topFragment != this) {
            synchronized(this) {
                timer?.cancel()
                timer = null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        timer?.cancel()
        timer = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        synchronized(this) {
            // Cancel any earlier timer so a recreated view never leaves two running.
            timer?.cancel()
            // The first run starts at once, then repeats every REFRESH_RATE on the timer's own
            // thread.
            timer = timer(period = REFRESH_RATE) {
                timerLoop()
            }
        }
    }
}
