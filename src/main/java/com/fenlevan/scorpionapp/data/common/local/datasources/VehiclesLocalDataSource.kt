/*
 * Singleton that applies CacheableList behavior to one shared list of Vehicle values.
 */
package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.Vehicle

object VehiclesLocalDataSource : CacheableList<Vehicle> {

    override val tag = "vehicles"
    /**
     * Shortest duration among these sources, below the 29 for alert events.
     */
    override val cacheDuration = 14
}
