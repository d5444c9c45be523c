/*
 * Parses the variants response for one model into a List<SeriesSVariant> and delivers it to
 * success, or calls error with APIError.invalidResponse() when it cannot. Instances serve directly
 * as the response callback for APIManager.request. The parser takes the
 * "vehicle_model_year_variants" array, learns the element class from VariantsTypeToken's generic
 * supertype, and builds each SeriesSVariant by passing one JSONObject to a constructor found by
 * reflection.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.seriess.SeriesSVariant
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

/**
 * Holds both callbacks given by getVariants. Success receives the parsed list, while error may be
 * null, in which case a failed parse reports nothing.
 */
class VariantsResponseHandler(private val success: (variants: List<SeriesSVariant>) -> Unit, private val error: ((APIError) -> Unit)?):
  (APIResponse) -> Unit {
  override fun invoke(response: APIResponse) {
  // Decodes the "vehicle_model_year_variants" field as List<SeriesSVariant>, building each item from its JSON object
  val variant: List<SeriesSVariant>? = run {
    val item = response.data
    if (item != null && item.has("vehicle_model_year_variants")) {
      try {
        // Because the subject is List::class, evaluation lands in the List::class branch below.
        when (List::class) {
          Int::class -> item.getIntOrNull("vehicle_model_year_variants")
          String::class -> item.getStringOrNull("vehicle_model_year_variants")
          Boolean::class -> item.getBooleanOrNull("vehicle_model_year_variants")
          Long::class -> item.getLongOrNull("vehicle_model_year_variants")
          Double::class -> item.getDoubleOrNull("vehicle_model_year_variants")
          List::class -> VariantsTypeToken().type
            .let {
              var cls: Class<*>? = null
              if (it is ParameterizedType) {
                // The prefix "? extends " is cut from the type argument's text before loading, so
                // a wildcard such as "? extends X" becomes "X".
                cls = Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", ""))
              }
              // This throws when no parameterized type was found, and that exception is handled by
              // the catch below.
              cls!!
              val json = item.getJSONArrayOrNull("vehicle_model_year_variants")
              when {
                // The element handling depends on the class name. ...seriess.SeriesSVariant
                // matches neither "Int" nor "String", so each JSONObject goes to the last public
                // constructor of that class. A null array from the lookup above makes the whole
                // list null.
                cls.name.contains("Int") -> json?.toList<Int>()
                cls.name.contains("String") -> json?.toList<String>()
                else -> json?.toList<JSONObject>()?.map { cls.constructors.last().newInstance(it) }
              }
            }
          JSONObject::class -> item.getJSONOrNull("vehicle_model_year_variants")
          JSONArray::class -> item.getJSONArrayOrNull("vehicle_model_year_variants")
          else -> {
            val json = item.getJSONOrNull("vehicle_model_year_variants")
            if (List::class.java.getSuperclass() == Model::class.java && json != null)
              List::class.java.constructors.last().newInstance(json)
            else item["vehicle_model_year_variants"] as? List<*>
          }
        } as List<SeriesSVariant>?
      } catch (error: Exception) {
        // Any exception is printed and the value becomes null, which sends the response to error.
        error.printStackTrace()
        null
      }
    } else null
  }
  // Null data, a missing "vehicle_model_year_variants" key or a failed parse calls error, so
  // success only ever gets a non-null list.
  variant?.let(success) ?: error?.invoke(APIError.invalidResponse())
  }
}
