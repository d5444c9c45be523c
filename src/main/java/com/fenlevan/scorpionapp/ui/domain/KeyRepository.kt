/*
 * Fetches, creates and deletes a vehicle's key through the injected API manager, with each call
 * hitting the same vehicle key path under a different HTTP method. Results come back through
 * callbacks: the fetch and create paths read the "key" field from the response data and convert it
 * with the private reflective helper at the end, passing null when the field is absent or
 * conversion throws. The optional error callback is handed straight to the API manager.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.Key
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
import com.fenlevan.scorpionapp.ui.Injector

import java.lang.reflect.ParameterizedType

import org.json.JSONArray
import org.json.JSONObject

object KeyRepository {

    fun getKey(
        id: Int,
        success: (Key?) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        Injector.getInstance().apiManager
            .request(
                true,
                APIRequestMethod.GET,
                "v1/vehicles/$id/key",
                { response ->
                    val data = response.data
                    // A response with no data or no "key" field gives null rather than an error,
                    // so success can receive null after a completed request.
                    val key = if (data?.has("key") == true) {
                        try {
                            data.valueOf<Key>("key")
                        } catch (e: Exception) {
                            // Conversion failures are only printed, and the caller still gets
                            // success(null).
                            e.printStackTrace()
                            null
                        }
                    } else null
                    success(key)
                },
                error
            )
    }

    fun generateKey(
        id: Int,
        success: (Key?) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        Injector.getInstance().apiManager
            .request(
                true,
                APIRequestMethod.POST,
                "v1/vehicles/$id/key",
                jsonOf("phoneId" to Injector.getInstance().settings.phoneId),
                { response ->
                    val data = response.data
                    // Same handling as in getKey: a missing field or a failed conversion gives
                    // success(null).
                    val key = if (data?.has("key") == true) {
                        try {
                            data.valueOf<Key>("key")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                    success(key)
                },
                error
            )
    }

    fun deleteKey(
        id: Int,
        success: () -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        // The response body is ignored, so success takes no arguments.
        Injector.getInstance().apiManager
            .request(
                true,
                APIRequestMethod.DELETE,
                "v1/vehicles/$id/key",
                { response ->
                    success()
                },
                error
            )
    }

    // Reads the field [name] as T, picking the JSON accessor by T's type and
    // building Model subclasses through their last public constructor.
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Any> JSONObject.valueOf(name: String): T? =
        when (T::class) {
            Int::class -> getIntOrNull(name) as T?
            String::class -> getStringOrNull(name) as T?
            Boolean::class -> getBooleanOrNull(name) as T?
            Long::class -> getLongOrNull(name) as T?
            Double::class -> getDoubleOrNull(name) as T?
            List::class -> {
                // An anonymous TypeReference subclass keeps the full generic type, because
                // List::class alone loses the element type.
                val type = object : TypeReference<T>() {}.type
                val c = if (type is ParameterizedType) {
                    // The element type's string form is used as a class name after stripping any
                    // "? extends " wildcard prefix. If T is not parameterized, c stays null and
                    // the c!! below throws.
                    Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                } else null
                val array = getJSONArrayOrNull(name)
                when {
                    // Element classes whose name contains "Int" or "String" return the raw array
                    // items. Any other element class is built item by item from its last
                    // constructor, with each item cast to JSONObject.
                    c!!.name.contains("Int") -> array?.toList() as T?
                    c.name.contains("String") -> array?.toList() as T?
                    else -> array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
                }
            }
            JSONObject::class -> getJSONOrNull(name) as T?
            JSONArray::class -> getJSONArrayOrNull(name) as T?
            else -> {
                val json = getJSONOrNull(name)
                // Only direct subclasses of Model are constructed. Other types, or a missing
                // object, fall back to get(name), which org.json makes throw when the name is
                // absent; a present value that is not a T becomes null.
                if (T::class.java.superclass == Model::class.java && json != null) {
                    T::class.java.constructors.last().newInstance(json) as T?
                } else {
                    get(name) as? T
                }
            }
        }
}
