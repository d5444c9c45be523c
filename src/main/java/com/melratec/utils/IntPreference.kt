/*
 * A property delegate that reads and writes one Int in SharedPreferences under a fixed key, and
 * returns defaultValue when the key is absent.
 */
package com.melratec.utils

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class IntPreference(private val sharedPreferences: SharedPreferences, private val key: String, private val defaultValue: Int = 0) : ReadWriteProperty<Any, Int> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Int = sharedPreferences.getInt(key, defaultValue)
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) = sharedPreferences.edit().putInt(key, value).apply()
}
