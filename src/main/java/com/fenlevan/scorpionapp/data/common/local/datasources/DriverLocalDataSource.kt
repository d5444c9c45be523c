/*
 * Singleton that applies CacheableList behavior to one shared list of Driver values.
 */
package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.Driver

object DriverLocalDataSource : CacheableList<Driver> {

    override val tag = "driver"
    /**
     * Matches customers and vehicle groups.
     */
    override val cacheDuration = 600
}
