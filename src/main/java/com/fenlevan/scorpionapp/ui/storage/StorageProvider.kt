/*
 * Declares typed get and set pairs for strings, booleans, ints and longs stored by key. Each
 * getter takes a default value, and only strings may be null.
 */
package com.fenlevan.scorpionapp.ui.storage

interface StorageProvider {
    fun getString(key: String, defValue: String?): String?
    fun setString(key: String, value: String?)
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun setBoolean(key: String, value: Boolean)
    fun getInt(key: String, defValue: Int): Int
    fun setInt(key: String, value: Int)
    fun getLong(key: String, defValue: Long): Long
    fun setLong(key: String, value: Long)
}
