/*
 * Repeatedly runs a poll job on a Handler bound to the thread that calls start: each run creates
 * pollClass through its no-argument constructor, casts it to PollObject and schedules the next run
 * after the job reports completion. The paused and jobRunning flags are shared with that callback.
 */
package com.fenlevan.scorpionapp.ui.domain.polling

import android.os.Handler
import com.fenlevan.scorpionapp.data.common.APIError

class PollManager(
        val pollClass: Class<*>, //a poll job
        val pollInterval: Long) //poll interval in seconds
{
    private var timerHandler: Handler? = null
    private var timerRunnable: Runnable? = null
    private var paused = false
    private var jobRunning = false

    fun pause() {
        paused = true
        timerRunnable?.apply { timerHandler?.removeCallbacks(this) }
    }

    fun resume() {
        paused = false
        // Reposts right away only when no job is in flight; otherwise that job's completion
        // reschedules, since paused is now false.
        if (!jobRunning) timerRunnable?.apply { timerHandler?.post(this) }
    }

    fun stop() {
        // Clearing the handler and runnable makes a later start build new ones.
        timerRunnable?.apply { timerHandler?.removeCallbacks(this) }

        timerHandler = null
        timerRunnable = null
        paused = false
        jobRunning = false
    }

    fun start(listener: ((Boolean, APIError?) -> Unit)? = null): PollManager {
        startPolling(listener)

        return this
    }

    private fun startPolling(listener: ((Boolean, APIError?) -> Unit)?) {
        if (timerHandler == null) {
            timerHandler = Handler()
        }

        if (timerRunnable == null) {
            timerRunnable = object : Runnable {
                override fun run() {
                    try {
                        val newPoll = pollClass.newInstance()

                        (newPoll as PollObject).also { job ->
                            job.setPollListener(listener)

                            jobRunning = true
                            job.start {
                                jobRunning = false
                                // Intervals count from each job's end, e.g. a 5 s job with
                                // pollInterval 30 gives runs 35 s apart.
                                if (!paused) timerHandler?.postDelayed(this, pollInterval * 1000)
                            }
                        }
                    } catch (e: Exception) {
                        // A failed creation or cast ends the chain, because nothing reposts the
                        // runnable here.
                        jobRunning = false
                        e.printStackTrace()
                    }
                }
            }
        }

        timerHandler!!.post(timerRunnable!!)
    }
}
