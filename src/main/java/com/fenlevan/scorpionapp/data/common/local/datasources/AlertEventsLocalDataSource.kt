/*
 * Singleton that applies CacheableList behavior to one shared list of AlertEvent values.
 */
package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.AlertEvent

object AlertEventsLocalDataSource : CacheableList<AlertEvent> {

    override val tag = "alert_events"
    /**
     * Far shorter than the 600 used for customers, drivers and vehicle groups.
     */
    override val cacheDuration = 29
}
