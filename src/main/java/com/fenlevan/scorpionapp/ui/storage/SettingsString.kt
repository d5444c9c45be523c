/*
 * Kotlin property delegate that reads and writes a nullable String in StorageProvider, under key,
 * or under the property's name when key is null.
 */
package com.fenlevan.scorpionapp.ui.storage

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SettingsString(val storage: StorageProvider, val default: String?, val key: String? = null) : ReadWriteProperty<SettingsManager, String?> {
    /**
     * default is handed to getString as the fallback for this key.
     */
    override fun getValue(thisRef: SettingsManager, property: KProperty<*>): String? =
        storage.getString(key ?: property.name, default)

    override fun setValue(thisRef: SettingsManager, property: KProperty<*>, value: String?) =
        storage.setString(key ?: property.name, value)
}
