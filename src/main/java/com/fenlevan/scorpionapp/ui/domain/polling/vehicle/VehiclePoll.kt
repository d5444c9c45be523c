/*
 * Runs one vehicle fetch through VehicleRepository and hands the result to the listener set
 * through setPollListener before calling start's completion. It reports (true, null) on success
 * and (false, error) on failure.
 */
package com.fenlevan.scorpionapp.ui.domain.polling.vehicle

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.polling.PollObject

/**
 * Poll that fetches the vehicles and reports the result once to the listener.
 */
class VehiclePoll : PollObject {

    private var onPollListener: ((Boolean, APIError?) -> Unit)? = null
    override fun start(completion: () -> Unit) {
        VehicleRepository.getVehicles({
            onPollListener?.invoke(true, null)
            onPollListener = null
            completion.invoke()
        }, {
            onPollListener?.invoke(false, it)
            // Dropping the listener makes each registration fire once at most, and completion runs
            // on either path.
            onPollListener = null
            completion.invoke()
        })
    }

    override fun setPollListener(onPollListener: ((Boolean, APIError?) -> Unit)?) {
        this.onPollListener = onPollListener
    }
}
