/*
 * Builds org.json objects and arrays from strings, pairs or lists, and reads typed values back out
 * of a JSONObject. valueOf picks a branch by the requested class: simple types use nullable
 * getters, lists use their type argument to decide how to convert elements, and direct Model
 * subclasses are built from a nested JSONObject. Failures are printed and become skipped entries
 * or null instead of thrown errors.
 */
package com.fenlevan.scorpionapp.data.util

import com.fenlevan.scorpionapp.data.interfaces.Model
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

fun jsonOf(string: String): JSONObject {
    return JSONObject(string)
}

fun <V> jsonOf(vararg pairs: Pair<String, V>): JSONObject {
    return JSONObject().apply {
        pairs.forEach {
            // A pair whose put throws is printed and skipped, so the object keeps only the pairs
            // that went in.
            try { put(it.first, it.second) } catch (e: Exception) { e.printStackTrace() }
        }
    }
}

fun <T> jsonOf(list: List<T>): JSONArray {
    return JSONArray().apply {
        list.forEach {
            try { put(it) } catch (e: Exception) { e.printStackTrace() }
        }
    }
}

inline fun <reified T : Any> JSONObject.valueOf(key: String): T? {
    // A missing key returns null before any cast; a present value that fails to convert also ends
    // in null through the catch below.
    if (!has(key)) return null
    return try {
        when (T::class) {
            Int::class -> getIntOrNull(key) as T?
            String::class -> getStringOrNull(key) as T?
            Boolean::class -> getBooleanOrNull(key) as T?
            Long::class -> getLongOrNull(key) as T?
            Double::class -> getDoubleOrNull(key) as T?
            List::class -> {
                // The element class is read from the reified list type
                val listType = object : TypeReference<T>() {}.type
                val classOfList = if (listType is ParameterizedType) {
                    val typeArg = listType.actualTypeArguments
                    // The wildcard prefix is stripped so Class.forName receives a bare class name.
                    Class.forName(typeArg.first().toString().replace("? extends ", ""))
                } else null
                // Without a type argument this throws, and the outer catch turns that into null.
                classOfList!!
                val jsonArray = getJSONArrayOrNull(key)
                return when {
                    classOfList.name.contains("Int") -> jsonArray?.toList()
                    classOfList.name.contains("String") -> jsonArray?.toList()
                    else -> jsonArray?.toList()?.map {
                        // Each entry is cast to JSONObject and passed to the element class's last
                        // constructor; one non-object entry makes the whole call return null.
                        classOfList.constructors.last().newInstance(it as JSONObject)
                    }
                } as T?
            }
            JSONObject::class -> getJSONOrNull(key) as T?
            JSONArray::class -> getJSONArrayOrNull(key) as T?
            else -> {
                // Direct Model subclasses are built from their JSON through the last constructor
                val modelJSON = getJSONOrNull(key)
                // Only classes whose direct superclass is Model qualify; a deeper subclass, or a
                // key not holding an object, falls back to get(key), where as? gives null on a
                // type mismatch.
                if (T::class.java.superclass != Model::class.java || modelJSON == null) get(key) as? T
                else T::class.java.constructors.last().newInstance(modelJSON) as T?
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

inline fun <reified T: Any?> listTypeClass(): Class<*>? {
    val listType = object : TypeReference<T>() {}.type
    return if (listType is ParameterizedType) {
        val typeArg = listType.actualTypeArguments
        Class.forName(typeArg.first().toString().replace("? extends ", ""))
    } else null
}

fun JSONObject.toListOfStrings(name: String): List<String>? {
    val array = if (!has(name)) null else valueOf<JSONArray>(name)
    // An empty array gives an empty list, while a missing key or a non-array value gives null.
    return if (array != null) (0 until array.length()).map { array.getString(it) }.toList() else null
}
