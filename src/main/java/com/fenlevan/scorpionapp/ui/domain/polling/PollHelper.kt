/*
 * Owns two PollManager instances, one running VehiclePoll every 30 seconds and one running
 * AlertEventPoll every 60 seconds, and starts or stops both together.
 */
package com.fenlevan.scorpionapp.ui.domain.polling

import com.fenlevan.scorpionapp.data.common.local.datasources.AlertEventsLocalDataSource
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.polling.alertevent.AlertEventPoll
import com.fenlevan.scorpionapp.ui.domain.polling.vehicle.VehiclePoll

class PollHelper {
    private var vehiclesPollManager: PollManager? = null
    private var alertsPollManager: PollManager? = null

    fun start() {
        //stop all polls
        if (vehiclesPollManager != null || alertsPollManager != null) {
            stop()
            //invalidate caches
            VehiclesLocalDataSource.invalidateCache(Injector.instance.settings)
            AlertEventsLocalDataSource.invalidateCache(Injector.instance.settings)
        }

        vehiclesPollManager = PollManager(VehiclePoll::class.java, 30).start()
        alertsPollManager = PollManager(AlertEventPoll::class.java, 60).start()
    }

    fun stop() {
        vehiclesPollManager?.stop()
        alertsPollManager?.stop()
    }
}
