/*
 * Singleton that applies CacheableObject, not CacheableList, to one shared Timezones value.
 */
package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableObject
import com.fenlevan.scorpionapp.data.models.Timezones

object TimezonesLocalDataSource : CacheableObject<Timezones> {

    override val tag = "timezones"

    /**
     * Largest possible Int, so it is the longest duration of all these sources.
     */
    override val cacheDuration = Int.MAX_VALUE
}
