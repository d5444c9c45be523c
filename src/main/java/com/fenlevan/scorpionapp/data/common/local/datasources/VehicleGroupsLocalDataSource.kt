/*
 * Singleton that applies CacheableList behavior to one shared list of VehicleGroup values.
 */
package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.VehicleGroup

object VehicleGroupsLocalDataSource : CacheableList<VehicleGroup> {

    override val tag = "vehicle_groups"
    /**
     * Same 600 as customers and drivers.
     */
    override val cacheDuration = 600
}
