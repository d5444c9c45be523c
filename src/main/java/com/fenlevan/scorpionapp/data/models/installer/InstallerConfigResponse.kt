/*
 * Parses an installer configuration JSON object into two typed lists, modules and aux options. The
 * init block hands each key with a TypeReference subclass to listOrNull, which recovers the
 * element class by reflection and maps every array element. toJSON offers no serialized form.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.toList
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

class InstallerConfigResponse(json: JSONObject) : Model(json = json) {
    var modules = listOf<InstallerVehicleModuleConfig>()
    var auxOptions = listOf<InstallerAuxOptions>()

    init {
        // A missing key or any parse failure yields null, and the !! then makes the constructor
        // throw.
        modules = json.listOrNull("modules", InstallerConfigResponseTypeReference1())!!
        auxOptions = json.listOrNull("aux_options", InstallerConfigResponseTypeReference2())!!
    }

    override fun toJSON(): JSONObject? {
        return null
    }

    // Reads the array under the key; Int and String elements are taken as they are,
    // other elements are built through the last constructor of the element class.
    @Suppress("UNCHECKED_CAST")
    private fun <T> JSONObject.listOrNull(key: String, reference: TypeReference<List<T>>): List<T>? {
        if (!has(key)) return null
        return try {
            val type = reference.type
            val c: Class<*>? = if (type is ParameterizedType) {
                // Strips the wildcard prefix, so a type argument shown as "? extends X" loads
                // class X by name.
                Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
            } else {
                null
            }
            c!!
            val array = getJSONArrayOrNull(key)
            when {
                // Matched by substring of the qualified class name; these elements pass through
                // unconverted.
                c.name.contains("Int") -> array?.toList() as List<T>?
                c.name.contains("String") -> array?.toList() as List<T>?
                else -> array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) as T }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
