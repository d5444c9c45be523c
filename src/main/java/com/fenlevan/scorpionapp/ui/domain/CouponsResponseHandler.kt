/*
 * Turns the "coupon" entry of an APIResponse's data into a coupon list and reports the outcome
 * through two callbacks. The handler is itself a function of APIResponse, so it can be passed
 * directly as a response callback. A fixed KClass picks the parser, and Coupon objects are built
 * reflectively from JSON objects. Any exception becomes a null result, which is reported as an
 * invalid-response error.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Coupon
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
 * Parses the "coupon" array of an APIResponse into a list; success is only called with a non-null
 * list, and error otherwise.
 */
internal class CouponsResponseHandler(val success: (arg: List<Coupon>) -> Unit, val error: ((APIError) -> Unit)?) : (APIResponse) -> Unit {

    override fun invoke(it: APIResponse) {

        val data = it.data
        var result: List<Coupon>? = null

        // Without data or a "coupon" key, result stays null and error is called instead of success.
        if (data != null && data.has("coupon")) {
            try {

                // Picks the parser by the expected result type
                val kClass: KClass<*> = List::class
                // kClass is List::class here, so the List branch below is the one that matches.
                when (kClass) {
                    Int::class -> result = data.getIntOrNull("coupon") as List<Coupon>?
                    String::class -> result = data.getStringOrNull("coupon") as List<Coupon>?
                    Boolean::class -> result = data.getBooleanOrNull("coupon") as List<Coupon>?
                    Long::class -> result = data.getLongOrNull("coupon") as List<Coupon>?
                    Double::class -> result = data.getDoubleOrNull("coupon") as List<Coupon>?
                    List::class -> {
                        val type = GetCouponsTypeReference().type
                        // The first type argument's text, minus any "? extends " prefix, is loaded
                        // by name. If type is not a ParameterizedType, the !! throws and the catch
                        // turns that into an error callback.
                        val cls = (type as? ParameterizedType)?.let { pt ->
                            Class.forName(pt.actualTypeArguments.first().toString().replace("? extends ", ""))
                        }!!
                        val json: JSONArray? = data.getJSONArrayOrNull("coupon")
                        // The checks run in order: a name such as "java.lang.Integer" contains
                        // "Int" and takes the first branch. Any other class is built by passing
                        // each JSONObject to the last of its public constructors.
                        when {
                            cls.name.contains("Int") -> result = json?.toList<Int>() as? List<Coupon>?
                            cls.name.contains("String") -> result = json?.toList<String>() as? List<Coupon>?
                            else -> result = json?.toList<JSONObject>()?.map { json -> cls.constructors.last().newInstance(json) } as? List<Coupon>
                        }
                    }
                    JSONObject::class -> result = data.getJSONOrNull("coupon") as List<Coupon>?
                    JSONArray::class -> result = data.getJSONArrayOrNull("coupon") as List<Coupon>?

                    else -> {
                        val json = data.getJSONOrNull("coupon")
                        when {
                            List::class.java.superclass == Model::class.java && json != null -> result = List::class.java.constructors.last().newInstance(json) as? List<Coupon>
                            else -> result = data["coupon"] as? List<Coupon>
                        }
                    }

                }

            } catch (e: Exception) {
                // Any failure, such as a bad cast or a throwing constructor, is logged and
                // reported as an invalid response.
                e.printStackTrace()
                result=null
            }
        }
        // success returns Unit, never null, so the elvis only runs when result is null. With no
        // error callback, that case produces no callback at all.
        result?.let(success) ?: error?.invoke(APIError.invalidResponse())
    }
}
