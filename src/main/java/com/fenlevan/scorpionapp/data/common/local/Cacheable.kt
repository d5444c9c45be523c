package com.fenlevan.scorpionapp.data.common.local

/**
 * The data is kept in StorageManager under tag; its time is kept in the storage, and it stays
 * valid for cacheDuration seconds.
 */
interface Cacheable {
    val tag: String
    val cacheDuration: Int

    fun setObject(obj: Any?, storage: CacheableStorage) {
        StorageManager.instance.setValue(tag, obj)
        storage.setCacheTime(tag, System.currentTimeMillis())
    }

    fun isCacheValid(storage: CacheableStorage): Boolean {
        return System.currentTimeMillis() - storage.getCacheTime(tag) < cacheDuration * 1000L
    }

    fun invalidateCache(storage: CacheableStorage) {
        storage.setCacheTime(tag, 0L)
    }
}
