/*
 * Keeps each tag's cache time in milliseconds; Cacheable writes 0 to invalidate.
 */
package com.fenlevan.scorpionapp.data.common.local

interface CacheableStorage {
    fun setCacheTime(tag: String, time: Long)
    fun getCacheTime(tag: String): Long
}
