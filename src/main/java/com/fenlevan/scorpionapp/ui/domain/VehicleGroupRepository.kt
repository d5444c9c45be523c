/*
 * Wraps the vehicle-group endpoints of the API manager and keeps VehicleGroupsLocalDataSource in
 * step with them. A list read is served from the cache when the data source reports one, and only
 * a miss sends a GET whose parsed result is written back before success runs. Create and update
 * add the group returned by the server to the cache, or invalidate the cache when the reply holds
 * none, and a successful delete invalidates it. Each reply body is parsed through the private
 * valueOf extension, which picks a conversion from the reified target type.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.VehicleGroupsLocalDataSource
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.VehicleGroup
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

/**
 * Holds no fields of its own; all shared state lives in the local data source and the Injector
 * settings.
 */
object VehicleGroupRepository {

    /**
     * On a cache hit success runs synchronously inside this call; on a miss it runs from the
     * request callback, and error is only reached from there.
     */
    fun getVehicleGroups(success: (List<VehicleGroup>) -> Unit, error: ((APIError) -> Unit)?) {
        val cache = VehicleGroupsLocalDataSource
        val store = Injector.getInstance().settings

        // Whether the cache counts as valid is decided by the data source using the settings
        // store.
        val isCached = cache.isCached(store)

        if (isCached) {
            success(cache.list)
        } else {
            // A single request is sent with limit set to 100; no further pages are requested
            // afterwards.
            val query = mutableMapOf<String, String>()
            with(query) {
                set("limit", "100")
            }
            Injector.getInstance().apiManager.request(
                true,
                APIRequestMethod.GET,
                "v1/vehicle-groups",
                query,
                {
                    // The result is null when the response has no data or no "vehicle_groups" key,
                    // or when parsing throws. Parse exceptions are printed, and error is then called
                    // instead of success.
                    val response: List<VehicleGroup>? = if (it.data != null &&
                        it.data.has("vehicle_groups")
                    ) {
                        try {
                            it.data.valueOf<List<VehicleGroup>>("vehicle_groups")
                        } catch (ex: Exception) {
                            ex.printStackTrace()

                            null
                        }
                    } else {
                        null
                    }

                    // Returning here leaves the cache untouched and skips success, so an unusable
                    // reply changes no local state.
                    if (response == null) {
                        error?.invoke(APIError.invalidResponse())
                        return@request
                    }
                    // The list is handed to the cache before success is invoked, so code running
                    // in success already sees the updated cache.
                    cache.setObject(response, Injector.getInstance().settings)
                    success(response)
                },
                error
            )
        }
    }

    /**
     * The ids are sent as a JSON array under "vehicles". Success is invoked even when the reply
     * carries no parsable group; cacheGroup then invalidates the cache instead of adding to it.
     */
    fun createGroup(
        name: String,
        description: String,
        vehicleIds: List<Int>,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?,
    ) {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.POST,
            "v1/vehicle-groups",
            jsonOf(
                "group_name" to name,
                "group_description" to description,
                "vehicles" to jsonOf(vehicleIds)
            ),
            {
                // Null when data is missing, the "vehicle_group" key is absent, or conversion
                // throws.
                val newGroup: VehicleGroup? = if (it.data != null &&
                    it.data.has("vehicle_group")
                ) {
                    try {
                        it.data.valueOf<VehicleGroup>("vehicle_group")
                    } catch (ex: Exception) {
                        ex.printStackTrace()

                        null
                    }
                } else {
                    null
                }

                cacheGroup(newGroup)
                success?.invoke()
            },
            error
        )
    }

    /**
     * Same body and reply handling as createGroup, but sent as a PUT to the group's own path.
     */
    fun updateGroup(
        id: Int,
        name: String,
        description: String,
        vehicleIds: List<Int>,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicle-groups/$id",
            jsonOf(
                "group_name" to name,
                "group_description" to description,
                "vehicles" to jsonOf(vehicleIds)
            ),
            {

                val newGroup: VehicleGroup? = if (it.data != null &&
                    it.data.has("vehicle_group")
                ) {
                    try {
                        it.data.valueOf<VehicleGroup>("vehicle_group")
                    } catch (ex: Exception) {
                        ex.printStackTrace()

                        null
                    }
                } else {
                    null
                }

                cacheGroup(newGroup)
                success?.invoke()
            },
            error
        )
    }

    /**
     * Sends no body; on success the whole cache is invalidated rather than the one entry being
     * removed.
     */
    fun deleteGroup(
        id: Int,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?)
    {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.DELETE,
            "v1/vehicle-groups/$id",
            {
                VehicleGroupsLocalDataSource.invalidateCache(Injector.getInstance().settings)
                success?.invoke()
            },
            error
        )
    }

    /**
     * Always goes to the network and never stores the fetched group in the cache.
     */
    fun getGroup(
        id: Int,
        success: (VehicleGroup) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/vehicle-groups/$id",
            {
                // Only a parsed group reaches success; a null one is reported to error as
                // invalidResponse, so exactly one callback fires.
                val group: VehicleGroup? = if (it.data != null &&
                    it.data.has("vehicle_group")
                ) {
                    try {
                        it.data.valueOf<VehicleGroup>("vehicle_group")
                    } catch (ex: Exception) {
                        ex.printStackTrace()

                        null
                    }
                } else {
                    null
                }

                group?.let(success) ?: error?.invoke(APIError.invalidResponse())
            },
            error
        )
    }

    /**
     * Reads only the local data source and never sends a request.
     */
    fun getCachedGroup(id: Int): VehicleGroup? {
        return VehicleGroupsLocalDataSource.getObject(id)
    }

    // Reads the value at key as T: primitives and JSON types directly, lists element by element,
    // Model subclasses through their last public constructor taking a JSONObject.
    private inline fun <reified T : Any> JSONObject.valueOf(key: String): T? {
        // T is reified, so T::class is the concrete requested type; for example,
        // valueOf<VehicleGroup> takes the else branch.
        return when (T::class) {
            Int::class -> getIntOrNull(key) as T?
            String::class -> getStringOrNull(key) as T?
            Boolean::class -> getBooleanOrNull(key) as T?
            Long::class -> getLongOrNull(key) as T?
            Double::class -> getDoubleOrNull(key) as T?
            List::class -> {
                // For List<VehicleGroup>, the text of the first type argument, with any "? extends
                // " prefix removed, is the class name passed to Class.forName.
                val type = object : TypeReference<T>() {}.type
                val c = if (type is ParameterizedType) {
                    Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                } else {
                    null
                }
                val array = getJSONArrayOrNull(key)
                when {
                    // The names are matched as substrings, so java.lang.Integer matches "Int" and
                    // the list is returned unconverted. Any other element class is built by
                    // passing each element to its last public constructor. If c is null, !!
                    // throws, and the caller's try/catch turns that into a null result.
                    c!!.name.contains("Int") -> array?.toList() as T?
                    c.name.contains("String") -> array?.toList() as T?
                    else -> array?.toList()?.map { c.constructors.last().newInstance(it) } as T?
                }
            }
            JSONObject::class -> getJSONOrNull(key) as T?
            JSONArray::class -> getJSONArrayOrNull(key) as T?
            else -> {
                val obj = getJSONOrNull(key)
                // Only classes whose direct superclass is Model take the constructor path. A
                // deeper subclass, or a missing object, falls through to a plain cast that yields
                // null on mismatch.
                if (T::class.java.superclass == Model::class.java && obj != null) {
                    T::class.java.constructors.last().newInstance(obj) as T
                } else {
                    get(key) as? T
                }
            }
        }
    }

    /**
     * Adds the group the server returned to the cache; if the response held no usable group, the
     * cache is invalidated instead.
     */
    private fun cacheGroup(group: VehicleGroup?) {
        if (group != null) {
            VehicleGroupsLocalDataSource.addObject(group, Injector.getInstance().settings)
        } else {
            VehicleGroupsLocalDataSource.invalidateCache(Injector.getInstance().settings)
        }
    }
}
