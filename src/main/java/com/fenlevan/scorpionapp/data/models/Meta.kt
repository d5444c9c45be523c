/*
 * Builds pagination counters from a JSON object. The constructor reads each counter from a
 * preferred key or a fallback key through the generic readValue, and stores 0 when neither key
 * exists or the read yields null. readValue picks a typed getter from the reified type, and only
 * its Int branch is used here. toJSON returns null, so this model does not serialize back.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONObject

class Meta(json: JSONObject) : Model(json) {

    var totalItems: Int
    var itemCount: Int
    var totalPages: Int
    var currentPage: Int

    init {
        // There is no fallback key here, so a missing "total_items" leaves totalItems at 0.
        totalItems = (if(json.has("total_items")) json.readValue("total_items") else null) ?: 0
        // When "item_count" is present but reads as null, "limit" is not consulted and the value
        // becomes 0; {"limit": 20} alone gives 20.
        itemCount = (if(json.has("item_count")) json.readValue("item_count") else if(json.has("limit")) json.readValue("limit") else null) ?: 0
        totalPages = (if(json.has("total_pages")) json.readValue("total_pages") else if(json.has("total")) json.readValue("total") else null) ?: 0
        currentPage = (if(json.has("current_page")) json.readValue("current_page") else if(json.has("page")) json.readValue("page") else null) ?: 0
    }

    override fun toJSON(): JSONObject? {
        return null
    }

    // Reads the value for key as T; any failure is logged and yields null
    private inline fun <reified T> JSONObject.readValue(key: String): T? {
        return try {
            when (T::class) {
                Int::class -> this.getIntOrNull(key) as T?
                String::class -> this.getStringOrNull(key) as T?
                Boolean::class -> this.getBooleanOrNull(key) as T?
                Long::class -> this.getLongOrNull(key) as T?
                Double::class -> this.getDoubleOrNull(key) as T?
                List::class -> {
                    val classType = object: TypeReference<T>() {}.type
                    val clazz = if(classType is ParameterizedType) {
                        val inner = (classType as ParameterizedType).actualTypeArguments
                        // Removes a "? extends " wildcard prefix so the remaining class name can
                        // be passed to Class.forName.
                        val innnerText = inner.first().toString().replace("? extends ", "")
                        Class.forName(innnerText)
                    } else {
                        // A non-parameterized type reaches the !! below, which throws; the catch
                        // then turns that into a null result.
                        null
                    }!!
                    val json = getJSONArrayOrNull(key)
                    // The element type is matched by a substring of its class name, so any class
                    // name containing "Int" takes this branch.
                    if (clazz.name.contains("Int")) {
                        json?.toList<Int>() as T?
                    }
                    else if (clazz.name.contains("String")) {
                        json?.toList<String>() as T?
                    }
                    else {
                        (json?.toList<JSONObject>()?.map {
                           // Each object element is passed to the last constructor the element
                           // class reports.
                           clazz.constructors.last().newInstance(it)
                        }) as T?
                    }
                }
                JSONObject::class -> this.getJSONOrNull(key) as T?
                JSONArray::class -> this.getJSONArrayOrNull(key) as T?
                else -> {
                    val json = this.getJSONOrNull(key)
                    // Only direct subclasses of Model are built from a nested object; any other
                    // type is a safe cast of the raw value, which is null on mismatch.
                    if(T::class.java.superclass == Model::class.java && json != null) {
                        (T::class.java.constructors.last().newInstance(json)) as T?
                    } else {
                        get(key) as? T
                    }
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
