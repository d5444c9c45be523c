/*
 * A process-wide in-memory key-value store that the cache interfaces share through its singleton
 * instance.
 */
package com.fenlevan.scorpionapp.data.common.local

class StorageManager private constructor() {

    companion object {
        private val sharedInstance = StorageManager()
        val instance: StorageManager
            get() = sharedInstance
    }

    private val data = HashMap<String, Any>()

    fun <T> getValue(key: String) : T {
        return data[key] as T
    }

    fun <T> getList(key: String) : List<T> {
        // A missing key yields an empty list rather than null.
        if (data[key] == null) return listOf()
        return data[key] as List<T>
    }

    fun setValue(key: String, obj: Any?) {
        // Null values are ignored, so the previous value for the key stays in place.
        if (obj != null) {
            data[key] = obj
        }
    }
}
