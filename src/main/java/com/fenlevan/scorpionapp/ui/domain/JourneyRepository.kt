/*
 * Fetches journey data over a REST API through the injected apiManager, and reports each result to
 * a success callback or an APIError to an error callback. Each method builds a v1 path, plus query
 * parameters for the paged listings, and issues a GET. The single-journey and calendar methods
 * read one fixed key from the response data and convert its value to the expected result type. The
 * listing methods wrap the "vehicle_journeys" object in a JourneyList. Of these methods, only the
 * all-vehicles listing calls refreshToken, and it does so on a 403.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.JourneyList
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.token.TokenLifecycleHandler
import com.fenlevan.scorpionapp.ui.domain.token.refreshToken
import com.melratec.utils.getUtc

import java.lang.reflect.ParameterizedType

import kotlin.reflect.KClass

import org.json.JSONArray
import org.json.JSONObject

/**
 * As an object there is a single instance holding no per-call state, so every result travels only
 * through the callbacks each method is given.
 */
object JourneyRepository : TokenLifecycleHandler {
    /**
     * The start and end values are inserted into the path as given, with no getUtc conversion. For
     * example, vehicleId 7 requests "v1/vehicles/7/journeys/<start>/<end>". Request failures are
     * handed straight to error.
     */
    fun getJourney(vehicleId: Int, start: String, end: String, success: (Journey) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "v1/vehicles/${vehicleId}/journeys/${start}/${end}", { response: APIResponse ->
            var journey: Journey? = null
            val responseData = response.data
            // If there is no data or no "vehicle_journey" key, parsing is skipped and journey
            // stays null.
            if (responseData != null && responseData.has("vehicle_journey")) {
                try {
                    // Reads the payload according to the expected result type
                    journey = when(Journey::class as KClass<*>) {
                        Int::class -> responseData.getIntOrNull("vehicle_journey") as Journey?
                        String::class -> responseData.getStringOrNull("vehicle_journey") as Journey?
                        Boolean::class -> responseData.getBooleanOrNull("vehicle_journey") as Journey?
                        Long::class -> responseData.getLongOrNull("vehicle_journey") as Journey?
                        Double::class -> responseData.getDoubleOrNull("vehicle_journey") as Journey?
                        List::class -> {
                            val type =
                                object : TypeReference<Journey>() {}.getType()
                            val innerClazz: Class<out Any>? = if (type is ParameterizedType) {
                                val aType = type
                                val parameterArgTypes = aType.actualTypeArguments
                                val parameterArgType = parameterArgTypes.first().toString()
                                Class.forName(parameterArgType.replace("? extends ", ""))
                            } else null

                            val jsonArray = responseData.getJSONArrayOrNull(
                                "vehicle_journey"
                            )
                            innerClazz!!.let {
                                when {
                                    it.name.contains("Int") -> jsonArray?.toList<Int>() as Journey?
                                    it.name.contains("String") -> jsonArray?.toList<String>() as Journey?
                                    else -> jsonArray?.toList<JSONObject>()?.map { item -> it.constructors.last().newInstance(item) } as Journey?
                                }
                            }
                        }
                        JSONObject::class -> responseData.getJSONOrNull("vehicle_journey") as Journey?
                        JSONArray::class -> responseData.getJSONArrayOrNull("vehicle_journey") as Journey?
                        else -> {
                            val json = responseData.getJSONOrNull("vehicle_journey")
                            // If "vehicle_journey" holds a JSON object and Journey's direct
                            // superclass is Model, the object is passed to Journey's last public
                            // constructor. Otherwise the raw value is cast with as?, which yields
                            // null rather than throwing when it is not a Journey.
                            if (Journey::class.java.superclass == Model::class.java && json != null) {
                                Journey::class.java.constructors.last().newInstance(json) as Journey
                            } else {
                                responseData.get("vehicle_journey") as? Journey
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any parse or reflection failure is only printed here, so control falls
                    // through with journey still null.
                    e.printStackTrace()
                }
            }
            // A missing key, or an exception caught above, leaves journey null, and then error is
            // called instead of success.
            journey?.let(success) ?: error?.invoke(APIError.invalidResponse())
        }, error)
    }

    /**
     * Lists journeys across all vehicles. Each page is fixed at limit 100, and page defaults to 0.
     * A null page is sent as the text "null" because Kotlin's toString on null gives that. The
     * from and to values pass through getUtc before being sent.
     */
    fun getJourneys(from: String, to: String, page: Int? = 0, success: (JourneyList) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/journeys",
            mapOf("limit" to 100.toString(), "from" to from.getUtc(), "to" to to.getUtc(), "page" to page.toString()),
            { response: APIResponse ->
                val result = response.data?.optJSONObject("vehicle_journeys")
                // Without data or without a "vehicle_journeys" object, error is called instead.
                if (result == null) {
                    error?.invoke(APIError.invalidResponse())
                    // This returns from the response lambda only, so success is not reached for
                    // this response.
                    return@request
                }
                // The whole "vehicle_journeys" object goes to JourneyList, which does the rest of
                // the parsing.
                val model = JourneyList(result)
                success(model)
            },
            {
                // On a 403 the token refresh is started, and the caller's error callback still
                // receives the same error. This request is not retried here.
                if (it.statusCode == 403) refreshToken()
                error?.let { error -> error(it) }
            })
    }

    /**
     * Requests "v1/journeys/calendar/<year>/<month>", with year and month inserted as given.
     * Request failures go straight to error.
     */
    fun getJourneyCalendarDays(year: String, month: String, success: (List<JourneyCalendarDay>) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "v1/journeys/calendar/${year}/${month}", { response: APIResponse ->
            var list: List<JourneyCalendarDay>? = null
            val responseData = response.data
            if (responseData != null && responseData.has("vehicle_journey_calendar")) {
                try {
                    // Reads the payload according to the expected result type
                    list = when(List::class as KClass<*>) {
                        Int::class -> responseData.getIntOrNull("vehicle_journey_calendar") as List<JourneyCalendarDay>?
                        String::class -> responseData.getStringOrNull("vehicle_journey_calendar") as List<JourneyCalendarDay>?
                        Boolean::class -> responseData.getBooleanOrNull("vehicle_journey_calendar") as List<JourneyCalendarDay>?
                        Long::class -> responseData.getLongOrNull("vehicle_journey_calendar") as List<JourneyCalendarDay>?
                        Double::class -> responseData.getDoubleOrNull("vehicle_journey_calendar") as List<JourneyCalendarDay>?
                        List::class -> {
                            // The target class here is List, so this branch is the one taken. The
                            // element class comes from the first type argument of the captured
                            // type, with any "? extends " prefix removed before it is loaded. If
                            // the type is not parameterized, innerClazz is null, the !! below
                            // throws, and the catch leads to the error callback.
                            val type =
                                object : TypeReference<List<JourneyCalendarDay>>() {}.getType()
                            val innerClazz: Class<out Any>? = if (type is ParameterizedType) {
                                val aType = type
                                val parameterArgTypes = aType.actualTypeArguments
                                val parameterArgType = parameterArgTypes.first().toString()
                                Class.forName(parameterArgType.replace("? extends ", ""))
                            } else null

                            // If the key does not hold an array, jsonArray is null and so is the
                            // mapped list. That null list triggers the error callback below.
                            val jsonArray = responseData.getJSONArrayOrNull(
                                "vehicle_journey_calendar"
                            )
                            innerClazz!!.let {
                                when {
                                    // If the element class name contains "Int" or "String", the
                                    // array values are kept as they are. For any other class, each
                                    // element is read as a JSONObject and passed to that class's
                                    // last public constructor.
                                    it.name.contains("Int") -> jsonArray?.toList<Int>() as List<JourneyCalendarDay>?
                                    it.name.contains("String") -> jsonArray?.toList<String>() as List<JourneyCalendarDay>?
                                    else -> jsonArray?.toList<JSONObject>()?.map { item -> it.constructors.last().newInstance(item) } as List<JourneyCalendarDay>?
                                }
                            }
                        }
                        JSONObject::class -> responseData.getJSONOrNull("vehicle_journey_calendar") as List<JourneyCalendarDay>?
                        JSONArray::class -> responseData.getJSONArrayOrNull("vehicle_journey_calendar") as List<JourneyCalendarDay>?
                        else -> {
                            val json = responseData.getJSONOrNull("vehicle_journey_calendar")
                            // This branch cannot run here, because List::class was already matched
                            // above.
                            if (List::class.java.superclass == Model::class.java && json != null) {
                                List::class.java.constructors.last().newInstance(json) as List<JourneyCalendarDay>
                            } else {
                                responseData.get("vehicle_journey_calendar") as? List<JourneyCalendarDay>
                            }
                        }
                    }
                } catch (e: Exception) {
                    // As with getJourney, a failure is only printed here and list stays null.
                    e.printStackTrace()
                }
            }
            // A missing key, or an exception caught above, leaves list null, and then error is
            // called instead of success.
            list?.let(success) ?: error?.invoke(APIError.invalidResponse())
        }, error)
    }

    /**
     * Does the same as the all-vehicles listing, but the path is scoped to vehicle.id. For
     * example, id 7 gives "v1/vehicles/7/journeys". The same limit, page and getUtc handling
     * applies. Errors are passed straight to the caller with no token refresh.
     */
    fun getJourneys(vehicle: Vehicle, from: String, to: String, page: Int? = 0, success: (JourneyList) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/vehicles/${vehicle.id}/journeys",
            mapOf("limit" to 100.toString(), "from" to from.getUtc(), "to" to to.getUtc(), "page" to page.toString()),
            { response: APIResponse ->
                val result = response.data?.optJSONObject("vehicle_journeys")
                // Without data or without a "vehicle_journeys" object, error is called instead.
                if (result == null) {
                    // This runs when the data is missing or "vehicle_journeys" is not a JSON
                    // object, because optJSONObject returns null in both cases.
                    error?.invoke(APIError.invalidResponse())
                    return@request
                }
                // Only a non-null "vehicle_journeys" object reaches this point, so JourneyList is
                // never built from null here.
                val model = JourneyList(result)
                success(model)
            },
            error)
    }
}
