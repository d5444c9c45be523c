/*
 * Builds a make record from a JSON object, reading its id and make through a generic reader that
 * picks a parsing branch by the requested type. It writes the same two keys back with toJSON and
 * offers the make as its search title.
 */
package com.fenlevan.scorpionapp.data.models.seriess

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.toList
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

class SeriesSMake(json: JSONObject): Model(json), SearchableIdReferenceable {
    /**
     * valueOf returns null for a missing or unreadable key, so !! throws while constructing; every
     * instance therefore holds both fields.
     */
    override var id: Int = valueOf<Int>(json, "id")!!
    var make: String = valueOf<String>(json, "make")!!

    // Reads the value under key as type T; returns null when the key is missing or reading fails.
    private inline fun <reified T> valueOf(json: JSONObject, key: String): T? {
        if (!json.has(key)) return null
        return try {
            // Dispatch uses the erased class of T, so any List type argument lands in the List
            // branch.
            when (T::class) {
                Int::class -> json.getIntOrNull(key) as T?
                String::class -> json.getStringOrNull(key) as T?
                Boolean::class -> json.getBooleanOrNull(key) as T?
                Long::class -> json.getLongOrNull(key) as T?
                Double::class -> json.getDoubleOrNull(key) as T?
                List::class -> {
                    // Element class of the list, taken from the generic type argument
                    val type = object : TypeReference<T>() {}.type
                    val c = if (type is ParameterizedType) {
                        // Strips the wildcard prefix before loading the element class by name; a
                        // non-parameterized type hits !! and the catch returns null.
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }!!
                    val array = json.getJSONArrayOrNull(key)
                    // An element class name containing Int or String keeps the raw array elements;
                    // any other name is built as a model from each element.
                    if (c.name.contains("Int")) {
                        array?.toList() as T?
                    } else if (c.name.contains("String")) {
                        array?.toList() as T?
                    } else {
                        // The last public constructor is called with each element cast to
                        // JSONObject; one bad element makes the whole result null through the
                        // catch.
                        array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
                    }
                }
                JSONObject::class -> json.getJSONOrNull(key) as T?
                JSONArray::class -> json.getJSONArrayOrNull(key) as T?
                else -> {
                    val obj = json.getJSONOrNull(key)
                    // Only direct subclasses of Model are built from a nested object; other types
                    // get a plain cast, and a mismatched value yields null.
                    if (T::class.java.superclass == Model::class.java && obj != null) {
                        T::class.java.constructors.last().newInstance(obj) as T?
                    } else {
                        json.get(key) as? T
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are printed and swallowed, so callers only ever see null.
            e.printStackTrace()
            null
        }
    }

    override fun toJSON(): JSONObject {
        // Emits exactly the keys the constructor reads, so the output can be parsed back into an
        // equal record.
        return jsonOf(
            "id" to id,"make" to make,
        )
    }

    /**
     * Search matches against the make text.
     */
    override val searchTitle: String
        get() = make
}
