/*
 * Fetches alert events through AlertEventRepository, passes the outcome to a listener set
 * beforehand with setPollListener, then runs the completion given to start. Success reports (true,
 * null) and failure reports (false, error).
 */
package com.fenlevan.scorpionapp.ui.domain.polling.alertevent

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.ui.domain.AlertEventRepository
import com.fenlevan.scorpionapp.ui.domain.polling.PollObject

/**
 * Poll that fetches the alert events and reports the result once to the listener.
 */
class AlertEventPoll : PollObject {

    private var onPollListener: ((Boolean, APIError?) -> Unit)? = null

    override fun start(completion: () -> Unit) {
        AlertEventRepository.getAlertEvents({
            onPollListener?.invoke(true, null)
            // The listener is cleared after one report, so a later start stays silent unless a
            // listener is set again.
            onPollListener = null
            completion.invoke()
        }, {
            onPollListener?.invoke(false, it)
            onPollListener = null
            completion.invoke()
        })
    }

    override fun setPollListener(onPollListener: ((Boolean, APIError?) -> Unit)?) {
        this.onPollListener = onPollListener
    }
}
