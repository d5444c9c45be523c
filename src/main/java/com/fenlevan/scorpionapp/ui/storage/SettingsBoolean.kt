/*
 * Property delegate that stores a Boolean in StorageProvider under key, or under the property's
 * own name when key is null; an unset entry reads as default.
 */
package com.fenlevan.scorpionapp.ui.storage

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SettingsBoolean(val storage: StorageProvider, val default: Boolean, val key: String? = null) : ReadWriteProperty<SettingsManager, Boolean> {
    override fun getValue(thisRef: SettingsManager, property: KProperty<*>): Boolean {
        return storage.getBoolean(key ?: property.name, default)
    }

    override fun setValue(thisRef: SettingsManager, property: KProperty<*>, value: Boolean) {
        storage.setBoolean(key ?: property.name, value)
    }
}
