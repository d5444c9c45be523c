/*
 * Same delegate pattern for Int: it reads and writes under key, falling back to the property name,
 * and returns default when nothing is stored.
 */
package com.fenlevan.scorpionapp.ui.storage

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SettingsInt(val storage: StorageProvider, val default: Int, val key: String? = null) : ReadWriteProperty<SettingsManager, Int> {
    override fun getValue(thisRef: SettingsManager, property: KProperty<*>): Int {
        return storage.getInt(key ?: property.name, default)
    }

    override fun setValue(thisRef: SettingsManager, property: KProperty<*>, value: Int) {
        storage.setInt(key ?: property.name, value)
    }
}
