/*
 * Property delegate that reads a Boolean from SharedPreferences under a fixed key, returning
 * defaultValue when the key is absent, and writes it back with apply; the owner and the property
 * are ignored.
 */
package com.melratec.utils

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BooleanPreference(private val sharedPreferences: SharedPreferences, private val key: String, private val defaultValue: Boolean = false) : ReadWriteProperty<Any, Boolean> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }
}
