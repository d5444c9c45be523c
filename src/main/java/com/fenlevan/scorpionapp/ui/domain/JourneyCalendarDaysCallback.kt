/*
 * Reads a calendar-day list out of an API response in two stages: the "data" key is read as a
 * JSONObject, then its "journey_calendar" key is read as a List of JourneyCalendarDay. Each stage
 * runs a chain of type checks against a fixed KClass. Only the JSONObject branch runs in the first
 * stage, and only the List branch runs in the second. The List branch finds the element class from
 * the first type argument of JourneyCalendarListTypeToken and builds each element by reflection.
 * Any exception in a stage is printed and becomes null, and the one null-or-list result then picks
 * success or error.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

/**
 * Turns an APIResponse into the calendar-day list passed to success. success runs only when both
 * "data" and "journey_calendar" read as non-null values, and error otherwise.
 */
internal class JourneyCalendarDaysCallback(
    private val success: (List<JourneyCalendarDay>) -> Unit,
    private val error: ((APIError) -> Unit)?
) : (APIResponse) -> Unit {

    /**
     * Calls at most one of success or error per response. When parsing fails and error is null,
     * neither is called.
     */
    override fun invoke(it: APIResponse) {
        // Stays null unless the "journey_calendar" read returns a list, and a null value here
        // calls error instead of success.
        var list: List<JourneyCalendarDay>? = null
        // Reads "data" by its requested type, which here is always a JSONObject.
        val json = it.data.let { data ->
            if (data != null && data.has("data")) {
                // Exceptions from the casts and reflection below are caught here, so a malformed
                // "data" value yields null and does not reach the caller.
                try {
                    // The type is fixed to JSONObject, so of this chain only the
                    // getJSONOrNull("data") branch runs.
                    JSONObject::class.let { type: KClass<*> ->
                        if (type == Int::class) {
                            data.getIntOrNull("data") as JSONObject?
                        } else if (type == String::class) {
                            data.getStringOrNull("data") as JSONObject?
                        } else if (type == Boolean::class) {
                            data.getBooleanOrNull("data") as JSONObject?
                        } else if (type == Long::class) {
                            data.getLongOrNull("data") as JSONObject?
                        } else if (type == Double::class) {
                            data.getDoubleOrNull("data") as JSONObject?
                        } else if (type == List::class) {
                            val jsonType = JsonObjectTypeToken1().type
                            val valueType = if (jsonType is ParameterizedType) {
                                val arguments = jsonType.actualTypeArguments
                                val argument = arguments.first()
                                Class.forName(
                                    argument.toString()
                                        .replace("? extends ", "")
                                )
                            } else null

                            valueType!!.let {
                                val jsonArray = data.getJSONArrayOrNull("data")
                                when {
                                    it.name.contains("Int") -> {
                                        jsonArray?.toList<Int>() as JSONObject?
                                    }
                                    it.name.contains("String") -> {
                                        jsonArray?.toList<String>() as JSONObject?
                                    }
                                    else -> {
                                        // Each element is passed to the last public constructor of the element class.
                                        jsonArray?.toList<JSONObject>()?.map { element ->
                                            it.constructors.last().newInstance(element)
                                        } as JSONObject?
                                    }
                                }
                            }
                        } else if (type == JSONObject::class) {
                            data.getJSONOrNull("data")
                        } else if (type == JSONArray::class) {
                            data.getJSONArrayOrNull("data") as JSONObject?
                        } else {
                            val jsonObject = data.getJSONOrNull("data")
                            if (JSONObject::class.java.superclass == Model::class.java && jsonObject != null) {
                                JSONObject::class.java.constructors
                                    .last().newInstance(jsonObject) as JSONObject?
                            } else {
                                data["data"] as? JSONObject
                            }
                        }
                    }
                } catch (e: Exception) {
                    // The trace is only printed. The null returned here makes json null, so the
                    // second stage is skipped and error is called.
                    e.printStackTrace()
                    null
                }
            } else null
        }
        // Reads "journey_calendar" by its requested type, which here is always a List.
        if (json != null && json.has("journey_calendar")) {
            try {
                // The type is fixed to List, so only the List branch below runs for this key.
                List::class.let { type: KClass<*> ->
                    if (type == Int::class) {
                        json.getIntOrNull("journey_calendar") as List<JourneyCalendarDay>?
                    } else if (type == String::class) {
                        json.getStringOrNull("journey_calendar") as List<JourneyCalendarDay>?
                    } else if (type == Boolean::class) {
                        json.getBooleanOrNull("journey_calendar") as List<JourneyCalendarDay>?
                    } else if (type == Long::class) {
                        json.getLongOrNull("journey_calendar") as List<JourneyCalendarDay>?
                    } else if (type == Double::class) {
                        json.getDoubleOrNull("journey_calendar") as List<JourneyCalendarDay>?
                    } else if (type == List::class) {
                        // The element class comes from the token's first type argument. A wildcard
                        // argument prints as "? extends " followed by the class name, and
                        // stripping that prefix leaves a name for Class.forName. A name that
                        // cannot be loaded throws, and the catch below turns that into null.
                        val jsonType = JourneyCalendarListTypeToken().type
                        val valueType = if (jsonType is ParameterizedType) {
                            val arguments = jsonType.actualTypeArguments
                            val argument = arguments.first()
                            Class.forName(
                                argument.toString()
                                    .replace("? extends ", "")
                            )
                        } else null

                        // If the token's type is not parameterized, valueType is null and the !!
                        // throws, which the catch turns into null.
                        valueType!!.let {
                            val jsonArray = json.getJSONArrayOrNull("journey_calendar")
                            when {
                                // These are substring tests on the fully qualified class name,
                                // checked in this order. So "java.lang.Integer" takes the Int
                                // branch, and any name containing neither "Int" nor "String" takes
                                // the constructor branch.
                                it.name.contains("Int") -> {
                                    // Generics are erased, so this cast checks only that the value
                                    // is a List, not the type of its elements.
                                    jsonArray?.toList<Int>() as List<JourneyCalendarDay>?
                                }
                                it.name.contains("String") -> {
                                    jsonArray?.toList<String>() as List<JourneyCalendarDay>?
                                }
                                else -> {
                                    // Each element is passed to the last public constructor of the element class.
                                    jsonArray?.toList<JSONObject>()?.map { element ->
                                        it.constructors.last().newInstance(element)
                                    } as List<JourneyCalendarDay>?
                                }
                            }
                        }
                    } else if (type == JSONObject::class) {
                        json.getJSONOrNull("journey_calendar") as List<JourneyCalendarDay>?
                    } else if (type == JSONArray::class) {
                        json.getJSONArrayOrNull("journey_calendar") as List<JourneyCalendarDay>?
                    } else {
                        val jsonObject = json.getJSONOrNull("journey_calendar")
                        if (List::class.java.superclass == Model::class.java && jsonObject != null) {
                            List::class.java.constructors
                                .last().newInstance(jsonObject) as List<JourneyCalendarDay>?
                        } else {
                            json["journey_calendar"] as? List<JourneyCalendarDay>
                        }
                    }
                }
            } catch (e: Exception) {
                // Printing and returning null here leaves list unset, so the final line calls
                // error.
                e.printStackTrace()
                null
            }?.let {
                list = it
            }
        }
        // error is called when "data" is absent or not an object, or when "journey_calendar" is
        // missing or failed to parse. success never gets an empty fallback list.
        list?.let(success) ?: error?.invoke(APIError.invalidResponse())
    }
}
