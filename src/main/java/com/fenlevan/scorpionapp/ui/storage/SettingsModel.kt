package com.fenlevan.scorpionapp.ui.storage

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.ui.util.extensions.jsonObject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that keeps a Model as JSON text under key, or under the property name when key
 * is null.
 */
class SettingsModel <T: Model>(val storage: StorageProvider, val default: T?, val modelClass: Class<T>, val key: String? = null) : ReadWriteProperty<SettingsManager, T?> {
    override fun getValue(thisRef: SettingsManager, property: KProperty<*>) : T? {
        var value: T? = null
        // Nothing stored, text that jsonObject rejects or a throwing constructor leaves value
        // null.
        storage.getString(key ?: property.name, null)?.let {
            it.jsonObject?.let {
                try {
                    // Models are built through their last declared constructor taking a JSONObject
                    val const = modelClass.constructors.last()
                    value = const.newInstance(it) as T
                } catch (e: Exception) {}
            }
        }
        return value
    }

    override fun setValue(thisRef: SettingsManager, property: KProperty<*>, value: T?) {
        // Writes the text of toJSON(), which getValue rebuilds through the JSONObject constructor.
        storage.setString(key ?: property.name, value?.toJSON().toString())
    }
}
