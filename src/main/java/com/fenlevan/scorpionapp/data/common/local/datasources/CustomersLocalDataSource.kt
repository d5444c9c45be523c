/*
 * Singleton that applies CacheableList behavior to one shared list of Customer values.
 */
package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.Customer

object CustomersLocalDataSource : CacheableList<Customer> {

    override val tag = "customer"
    /**
     * Same 600 as drivers and vehicle groups.
     */
    override val cacheDuration = 600
}
