/*
 * Converts an API response into a list and passes it to the success function. When the data object
 * holds vehicle_model_variants, a when on the constant List::class selects the list branch. That
 * branch loads the element class from VehicleVariantsTypeReference, reads the array under that key
 * and builds each element from it. No state is kept between calls.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * Instances serve as the response handler; success is only called with a non-null list, and a null
 * data object also ends in NullPointerException.
 */
internal class GetVariantsCallback(
        private val success: (List<*>) -> Unit
) : (APIResponse) -> Unit {
    override fun invoke(it: APIResponse) {
        // If the field is missing, the result is null, and the trailing !! then throws
        // NullPointerException instead of calling success. A parsing failure is thrown as it is.
        success((it.data?.takeIf { it.has("vehicle_model_variants") }?.run {
            var value: List<*>? = null
            // The subject is always List::class, so the List branch below is the one that matches.
            when (List::class as KClass<*>) {
                Int::class -> value = getIntOrNull("vehicle_model_variants") as List<*>?
                String::class -> value = getStringOrNull("vehicle_model_variants") as List<*>?
                Boolean::class -> value = getBooleanOrNull("vehicle_model_variants") as List<*>?
                Long::class -> value = getLongOrNull("vehicle_model_variants") as List<*>?
                Double::class -> value = getDoubleOrNull("vehicle_model_variants") as List<*>?
                List::class -> {
                    // Element class of the list, taken from the type reference's generic argument
                    val javaClass = VehicleVariantsTypeReference().type?.run {
                        // Any type that is not parameterized yields null, and the !! on the
                        // element class below then throws NullPointerException.
                        if (this is ParameterizedType) {
                            return@run Class.forName(actualTypeArguments.first().toString().replace("? extends ", ""))
                        }
                        return@run null
                    }
                    val array = getJSONArrayOrNull("vehicle_model_variants")
                    // Matching is a substring test on the fully qualified class name, with Int
                    // checked before String. Any other class gets each element as a JSONObject
                    // passed to its last public constructor, so that constructor must take one
                    // JSONObject. A null array leaves value null for the final !!.
                    when {
                        javaClass!!.name.contains("Int") -> value = array?.toList<Int>()
                        javaClass.name.contains("String") -> value = array?.toList<String>()
                        else -> value = array?.toList<JSONObject>()?.map { javaClass.constructors.last().newInstance(it) }
                    }
                }
                JSONObject::class -> value = getJSONOrNull("vehicle_model_variants") as List<*>?
                JSONArray::class -> value = getJSONArrayOrNull("vehicle_model_variants") as List<*>?
                else -> {
                    val json = getJSONOrNull("vehicle_model_variants")
                    if (List::class.java.superclass == Model::class.java && json != null) {
                        val instance = List::class.java.constructors.last().newInstance(json)
                        value = instance as List<*>
                    } else {
                        value = get("vehicle_model_variants") as? List<*>
                    }
                }
            }
            value
        })!!)
    }
}
