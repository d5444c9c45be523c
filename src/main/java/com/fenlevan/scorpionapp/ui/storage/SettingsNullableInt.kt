/*
 * Kotlin property delegate that keeps a nullable Int in StorageProvider, under key, or under the
 * delegated property's own name when key is null.
 */
package com.fenlevan.scorpionapp.ui.storage

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SettingsNullableInt(val storage: StorageProvider, val default: Int?, val key: String? = null) : ReadWriteProperty<SettingsManager, Int?> {
    override fun getValue(thisRef: SettingsManager, property: KProperty<*>) : Int? {
        // -1 is stored as the marker for "no value"
        val int = storage.getInt(key ?: property.name, -1)
        return if (int == -1) {
            null
        } else {
            int
        }
    }

    /**
     * Null is written as -1, so reading back after storing null returns null, and so does reading
     * back a stored -1.
     */
    override fun setValue(thisRef: SettingsManager, property: KProperty<*>, value: Int?) =
        storage.setInt(key ?: property.name, value ?: -1)
}
