/*
 * Reads one cached value by tag; it counts as cached only when it is present and valid.
 */
package com.fenlevan.scorpionapp.data.common.local

interface CacheableObject<T>: Cacheable {

    fun getObject(): T {
        return StorageManager.instance.getValue(tag)
    }

    fun isCached(storage: CacheableStorage): Boolean {
        return (getObject() != null && isCacheValid(storage))
    }
}
