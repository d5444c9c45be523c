/*
 * Fetches and creates geofences through the injected API manager, and turns its JSON responses
 * into Geofence models. Each public call passes a method, a path, parameters and a response
 * callback to apiManager.request. The callback pulls one keyed value out of the response data with
 * valueOf. A missing or unparsable value goes to the error callback as null, not as an APIError.
 * valueOf picks its parsing by the reified type: primitives, raw JSON, lists, or Model subclasses
 * built reflectively from a JSONObject.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Geofence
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

object GeofenceRepository {

    /**
     * Sends limit "100" as a string parameter in a single request. If parsing fails and error is
     * null, neither callback runs.
     */
    fun getGeofences(success: (List<Geofence>) -> Unit, error: ((APIError?) -> Unit)? = null) {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/geofences",
            mapOf(
                "limit" to 100.toString()
            ),
            { response: APIResponse ->
                valueOf<List<Geofence>>(response.data, "geofences")?.let { success(it) } ?: error?.invoke(null)
            },
            error
        )
    }

    /**
     * The POST body nests lat and lng under "position" and always sends type "fixed". Success
     * receives the object under "geofence".
     */
    fun createGeofence(lat: Double, lng: Double, radius: Double, name: String, success: (Geofence) -> Unit, error: ((APIError?) -> Unit)?) {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.POST,
            "v1/geofences",
            jsonOf(
                "type" to "fixed",
                "name" to name,
                "position" to jsonOf(
                    "lat" to lat,
                    "lng" to lng
                ),
                "radius" to radius
            ),
            { response: APIResponse ->
                valueOf<Geofence>(response.data, "geofence")?.let { success(it) } ?: error?.invoke(null)
            },
            error
        )
    }

    // Reads the value under key as T; lists of models and models are built through their last constructor.
    private inline fun <reified T> valueOf(data: JSONObject?, key: String): T? {
        // Returning null here sends callers down their error path.
        if (data == null || !data.has(key)) return null
        try {
            return when (T::class) {
                Int::class -> data.getIntOrNull(key) as T?
                String::class -> data.getStringOrNull(key) as T?
                Boolean::class -> data.getBooleanOrNull(key) as T?
                Long::class -> data.getLongOrNull(key) as T?
                Double::class -> data.getDoubleOrNull(key) as T?
                List::class -> {
                    // T::class alone only gives List. The anonymous TypeReference subclass keeps
                    // the element type, for example List<Geofence>.
                    val type = object : TypeReference<T>() {}.type
                    val c = if (type is ParameterizedType) {
                        // Kotlin's List<out E> shows up as a wildcard. For example, "? extends
                        // com.fenlevan.scorpionapp.data.models.Geofence" becomes the loadable
                        // class name "com.fenlevan.scorpionapp.data.models.Geofence".
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    val array = data.getJSONArrayOrNull(key)
                    when {
                        // A null c throws here, and the catch below turns that into null. The
                        // check is a substring match on the class name.
                        c!!.name.contains("Int") -> array?.toList() as T?
                        c.name.contains("String") -> array?.toList() as T?
                        else -> array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
                    }
                }
                JSONObject::class -> data.getJSONOrNull(key) as T?
                JSONArray::class -> data.getJSONArrayOrNull(key) as T?
                else -> {
                    val json = data.getJSONOrNull(key)
                    // Only direct subclasses of Model are constructed. Any other type falls back
                    // to a safe cast, which yields null on a type mismatch.
                    if (T::class.java.superclass == Model::class.java && json != null) {
                        T::class.java.constructors.last().newInstance(json) as T
                    } else {
                        data.get(key) as? T
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is only printed and yields null. Callers report a null result as an error.
            e.printStackTrace()
        }
        // Reached only after a caught exception.
        return null
    }

}
