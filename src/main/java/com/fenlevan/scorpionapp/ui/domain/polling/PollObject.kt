package com.fenlevan.scorpionapp.ui.domain.polling

import com.fenlevan.scorpionapp.data.common.APIError

/**
 * A job that PollManager runs once per interval; completion must be called when it is done.
 */
interface PollObject {
    fun start(completion: () -> Unit)
    fun setPollListener(onPollListener: ((Boolean, APIError?) -> Unit)?)
}
