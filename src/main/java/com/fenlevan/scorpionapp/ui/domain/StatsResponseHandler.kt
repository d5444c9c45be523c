/*
 * Turns an APIResponse into a DriverStats and passes it to a success callback.
 * StatsResponseHandler is itself a function from APIResponse to Unit, so it can be handed over
 * wherever that callback shape is expected. Its invoke runs two stages in order: first a
 * JSONObject is pulled from the response, then the "stats" entry of that object is converted. Both
 * stages use the same when-dispatch on a fixed class, each wrapped in a try that turns any
 * exception into null. A null from either stage ends in a NullPointerException at the final call.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.DriverStats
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

// Reads the nested "data" object from the response, then the "stats" entry from it.
internal class StatsResponseHandler(private val success: (DriverStats) -> Unit) : (APIResponse) -> Unit {
    /**
     * Keeps no state between calls apart from the success callback, so one handler can process any
     * number of responses.
     */
    override fun invoke(response: APIResponse) {
        // Needs both a non-null data object and a "data" key; otherwise the stage yields null
        // without entering the try.
        val driverDataJSON: JSONObject? = if (response.data != null && response.data.has("data")) {
            try {
                // The subject is the fixed class JSONObject, and KClass equality matches only the
                // JSONObject::class branch, so this value comes from getJSONOrNull("data").
                when (JSONObject::class) {
                    Int::class -> response.data.getIntOrNull(
                        "data"
                    )
                    String::class -> response.data.getStringOrNull(
                        "data"
                    )
                    Boolean::class -> response.data.getBooleanOrNull(
                        "data"
                    )
                    Long::class -> response.data.getLongOrNull(
                        "data"
                    )
                    Double::class -> response.data.getDoubleOrNull(
                        "data"
                    )
                    List::class -> {
                        // Takes the element type from the type argument of an anonymous
                        // TypeReference subclass and strips a "? extends " prefix before
                        // Class.forName. The !! throws when the type is not parameterized, and the
                        // catch below turns that into null.
                        val token = object : TypeReference<JSONObject>() {}.type
                        val argType =
                            (if (token is ParameterizedType) Class.forName(
                                token.actualTypeArguments.first().toString().replace("? extends ", "")
                            ) else null)!!
                        val array = response.data.getJSONArrayOrNull("data")
                        when {
                            // Picks the element handling by substring of the class name: names
                            // containing "Int" or "String" keep raw values, and any other name
                            // builds each object through the class's last constructor.
                            argType.name.contains("Int") -> array?.toList<Int>()
                            argType.name.contains("String") -> array?.toList<String>()
                            else -> array?.toList<JSONObject>()?.map { jsonObj ->
                                argType.constructors.last().newInstance(jsonObj)
                            }
                        }
                    }
                    JSONObject::class -> response.data.getJSONOrNull("data")
                    JSONArray::class -> response.data.getJSONArrayOrNull("data")
                    else -> {
                        val jsonObject = response.data.getJSONOrNull("data")
                        if (JSONObject::class.java.superclass == Model::class.java && jsonObject != null) {
                            JSONObject::class.java.constructors.last().newInstance(jsonObject) as JSONObject
                        } else response.data.get("data") as? JSONObject
                    }
                } as JSONObject?
            } catch (e: Exception) {
                // Any exception in the lookup, including a failed cast, is printed and becomes
                // null instead of reaching the caller.
                e.printStackTrace()
                null
            }
        } else null

        // Runs only when the first stage produced an object that contains "stats".
        val driverStats: DriverStats? = if (driverDataJSON != null && driverDataJSON.has("stats")) {
            try {
                // The branch is chosen by comparing DriverStats::class with each listed class. A
                // DriverStats that is none of them reaches the else branch.
                when (DriverStats::class) {
                    Int::class -> driverDataJSON.getIntOrNull(
                        "stats"
                    )
                    String::class -> driverDataJSON.getStringOrNull(
                        "stats"
                    )
                    Boolean::class -> driverDataJSON.getBooleanOrNull(
                        "stats"
                    )
                    Long::class -> driverDataJSON.getLongOrNull(
                        "stats"
                    )
                    Double::class -> driverDataJSON.getDoubleOrNull(
                        "stats"
                    )
                    List::class -> {
                        val token = object : TypeReference<JSONObject>() {}.type
                        val argType =
                            (if (token is ParameterizedType) Class.forName(
                                token.actualTypeArguments.first().toString().replace("? extends ", "")
                            ) else null)!!
                        val array = driverDataJSON.getJSONArrayOrNull("stats")
                        when {
                            argType.name.contains("Int") -> array?.toList<Int>()
                            argType.name.contains("String") -> array?.toList<String>()
                            else -> array?.toList<JSONObject>()?.map { jsonObj ->
                                argType.constructors.last().newInstance(jsonObj)
                            }
                        }
                    }
                    JSONObject::class -> driverDataJSON.getJSONOrNull("stats")
                    JSONArray::class -> driverDataJSON.getJSONArrayOrNull("stats")
                    else -> {
                        val jsonObject = driverDataJSON.getJSONOrNull("stats")
                        // The reflective route needs DriverStats to extend Model directly and
                        // "stats" to hold a JSON object. It then calls the last entry of the
                        // constructors array with that object as its only argument. Otherwise the
                        // raw "stats" value is cast with as?, which gives null when it is not a
                        // DriverStats.
                        if (DriverStats::class.java.superclass == Model::class.java && jsonObject != null) {
                            DriverStats::class.java.constructors.last().newInstance(jsonObject) as DriverStats
                        } else driverDataJSON["stats"] as? DriverStats
                    }
                } as DriverStats?
            } catch (e: Exception) {
                // Failures here, such as a reflective constructor throwing, are printed and leave
                // driverStats null.
                e.printStackTrace()
                null
            }
        } else null

        // success only ever receives a non-null value. When either stage yields null, the !!
        // throws a NullPointerException and the callback is not invoked.
        success(driverStats!!)
    }
}
