/*
 * Extracts the "journeys" object from an API response and passes it to success wrapped in a
 * JourneyList. First the "data" key is read through a type-check chain fixed to JSONObject, in
 * which only the JSONObject branch runs. Any exception there is printed and yields null. The
 * "journeys" object is then taken from that result, and a null at either step sends the call to
 * error.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.JourneyList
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
 * Used as a plain function on an APIResponse. The error callback may be null, and then a bad
 * response produces no callback at all.
 */
internal class JourneysCallback(
    private val success: (JourneyList) -> Unit,
    private val error: ((APIError) -> Unit)?
) : (APIResponse) -> Unit {

    /**
     * success runs only when both the "data" read and the "journeys" read return non-null objects.
     * Otherwise error, if set, gets an invalid-response error.
     */
    override fun invoke(it: APIResponse) {
        // Holds the raw JSON object rather than a JourneyList, so the wrapping happens only on the
        // success path.
        var journeyList: JSONObject? = null
        // Reads "data" by its requested type, which here is always a JSONObject.
        val json = it.data.let { data ->
            if (data?.has("data") == true) {
                // Catches cast and reflection failures, so a malformed "data" value becomes null
                // instead of throwing out of invoke.
                try {
                    // The type is fixed to JSONObject, so the chain always ends at its
                    // getJSONOrNull("data") branch.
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
                            val jsonType = JourneysTypeToken().type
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
                    // Printing and returning null leaves json null, so journeyList stays null and
                    // error is called.
                    e.printStackTrace()
                    null
                }
            } else null
        }
        if (json != null) {
            // optJSONObject gives null when "journeys" is absent or is not an object.
            json.optJSONObject("journeys").let { journeyList = it }
        }
        // journeyList is null whenever "data" or "journeys" could not be read as an object, and
        // then error is called instead of success.
        journeyList?.let { success(JourneyList(it)) } ?: error?.invoke(APIError.invalidResponse())
    }
}
