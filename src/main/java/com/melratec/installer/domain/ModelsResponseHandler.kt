/*
 * Turns the models response for one make into a List<SeriesSModel>, then calls success with it or
 * calls error with APIError.invalidResponse(). The handler is itself the (APIResponse) -> Unit
 * callback given to APIManager.request. It reads the "vehicle_make_models" array and finds the
 * element class through ModelsTypeToken's generic type, then constructs one SeriesSModel per JSON
 * object by reflection.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.seriess.SeriesSModel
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
 * Declared internal, so only code in the same module can create it, unlike the makes and variants
 * handlers.
 */
internal class ModelsResponseHandler(private val success: (models: List<SeriesSModel>) -> Unit, private val error: ((APIError) -> Unit)?):
  (APIResponse) -> Unit {
  override fun invoke(response: APIResponse) {
  // Decodes the "vehicle_make_models" field as List<SeriesSModel>, building each item from its JSON object
  val model: List<SeriesSModel>? = run {
    val item = response.data
    if (item != null && item.has("vehicle_make_models")) {
      try {
        // The subject List::class selects the List::class branch, so the reflective list path
        // decides the result.
        when (List::class) {
          Int::class -> item.getIntOrNull("vehicle_make_models")
          String::class -> item.getStringOrNull("vehicle_make_models")
          Boolean::class -> item.getBooleanOrNull("vehicle_make_models")
          Long::class -> item.getLongOrNull("vehicle_make_models")
          Double::class -> item.getDoubleOrNull("vehicle_make_models")
          List::class -> ModelsTypeToken().type
            .let {
              var cls: Class<*>? = null
              if (it is ParameterizedType) {
                // The first type argument's text is loaded by name once any "? extends " wildcard
                // prefix is stripped.
                cls = Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", ""))
              }
              // A type without parameters leaves cls null, so this throws and the catch yields
              // null.
              cls!!
              val json = item.getJSONArrayOrNull("vehicle_make_models")
              when {
                // The choice rests on the class name's text. For example, ...seriess.SeriesSModel
                // contains neither "Int" nor "String", so each array element is read as a
                // JSONObject and passed to the last entry of cls.constructors.
                cls.name.contains("Int") -> json?.toList<Int>()
                cls.name.contains("String") -> json?.toList<String>()
                else -> json?.toList<JSONObject>()?.map { cls.constructors.last().newInstance(it) }
              }
            }
          JSONObject::class -> item.getJSONOrNull("vehicle_make_models")
          JSONArray::class -> item.getJSONArrayOrNull("vehicle_make_models")
          else -> {
            val json = item.getJSONOrNull("vehicle_make_models")
            if (List::class.java.getSuperclass() == Model::class.java && json != null)
              List::class.java.constructors.last().newInstance(json)
            else item["vehicle_make_models"] as? List<*>
          }
        } as List<SeriesSModel>?
      } catch (error: Exception) {
        // A failure anywhere in parsing is printed and mapped to null, so the caller sees error
        // and never a partial list.
        error.printStackTrace()
        null
      }
    } else null
  }
  // Null data, a missing "vehicle_make_models" key or a failed parse calls error, so success only
  // ever gets a non-null list.
  model?.let(success) ?: error?.invoke(APIError.invalidResponse())
  }
}
