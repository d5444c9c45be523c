/*
 * Reads the "immobiliser" entry of an APIResponse's data and hands the parsed Immobiliser, or
 * null, to a single callback. There is no error callback: a missing key, an unparsable value and a
 * thrown exception all reach success as null. Parsing uses a dispatch on a fixed KClass. Since
 * Immobiliser matches none of the listed types, the final else branch does the work.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Immobiliser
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
 * Implements (APIResponse) -> Unit so an instance can be passed as a response callback.
 */
internal class ImmobiliserStateResponseHandler(val success: (arg: Immobiliser?) -> Unit) : (APIResponse) -> Unit {

    override fun invoke(it: APIResponse) {

        val data = it.data
        var result: Immobiliser? = null

        // success runs exactly once on each path: here for absent data or key, or after the try
        // for everything else.
        if (data == null || data.has("immobiliser") == false) {
            success(result)
        } else {
            try {

                // Picks the parser by the expected result type
                val kClass: KClass<*> = Immobiliser::class
                when (kClass) {
                    Int::class -> result = data.getIntOrNull("immobiliser") as Immobiliser?
                    String::class -> result = data.getStringOrNull("immobiliser") as Immobiliser?
                    Boolean::class -> result = data.getBooleanOrNull("immobiliser") as Immobiliser?
                    Long::class -> result = data.getLongOrNull("immobiliser") as Immobiliser?
                    Double::class -> result = data.getDoubleOrNull("immobiliser") as Immobiliser?
                    List::class -> {
                        val type = ImmobiliserTypeReference().type
                        val cls = (type as? ParameterizedType)?.let { pt ->
                            Class.forName(pt.actualTypeArguments.first().toString().replace("? extends ", ""))
                        }!!
                        val json: JSONArray? = data.getJSONArrayOrNull("immobiliser")
                        when {
                            cls.name.contains("Int") -> result = json?.toList<Int>() as Immobiliser?
                            cls.name.contains("String") -> result = json?.toList<String>() as Immobiliser?
                            else -> result = json?.toList<JSONObject>()?.map { json -> cls.constructors.last().newInstance(json) } as Immobiliser?
                        }
                    }
                    JSONObject::class -> result = data.getJSONOrNull("immobiliser") as Immobiliser?
                    JSONArray::class -> result = data.getJSONArrayOrNull("immobiliser") as Immobiliser?

                    else -> {
                        // An Immobiliser is built from the JSON object through its last public
                        // constructor when the class's direct superclass is Model and the entry is
                        // an object. Otherwise the raw value is cast with as?, giving null for any
                        // other type.
                        val json = data.getJSONOrNull("immobiliser")
                        when {
                            Immobiliser::class.java.superclass == Model::class.java && json != null -> result = Immobiliser::class.java.constructors.last().newInstance(json) as? Immobiliser
                            else -> result = data["immobiliser"] as? Immobiliser
                        }
                    }

                }

            } catch (e: Exception) {
                // Each branch assigns result only after its expression completes, so after a
                // caught exception result is still null.
                e.printStackTrace()
            }
            success(result)
        }
    }
}
