/*
 * Parses the makes response into a List<SeriesSMake> and passes it to success, or calls error with
 * APIError.invalidResponse(). As a function type (APIResponse) -> Unit, an instance can be handed
 * to APIManager.request as its response callback. The element class is not written into the
 * parser. It is read by reflection from MakesTypeToken's generic type, and each element is built
 * by passing one JSON object from the array to a constructor of that class.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.seriess.SeriesSMake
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

class MakesResponseHandler(private val success: (makes: List<SeriesSMake>) -> Unit, private val error: ((APIError) -> Unit)?): (APIResponse) -> Unit {
  override fun invoke(response: APIResponse) {
  // Decodes the "vehicle_makes" field as List<SeriesSMake>, building each item from its JSON object
  val make: List<SeriesSMake>? = run {
    val item = response.data
    if (item != null && item.has("vehicle_makes")) {
      try {
        // With List::class as the subject, the List::class branch is the one that matches and
        // produces the result.
        when (List::class) {
          Int::class -> item.getIntOrNull("vehicle_makes")
          String::class -> item.getStringOrNull("vehicle_makes")
          Boolean::class -> item.getBooleanOrNull("vehicle_makes")
          Long::class -> item.getLongOrNull("vehicle_makes")
          Double::class -> item.getDoubleOrNull("vehicle_makes")
          List::class -> MakesTypeToken().type
            .let {
              var cls: Class<*>? = null
              if (it is ParameterizedType) {
                // Any "? extends " prefix is removed from the first type argument's text, so a
                // wildcard argument still yields a name that Class.forName can load.
                cls = Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", ""))
              }
              // If the type is not parameterized, cls stays null and this line throws. The catch
              // below turns that into error.
              cls!!
              val json = item.getJSONArrayOrNull("vehicle_makes")
              when {
                // The element kind is picked by substring of the class name. A name holding "Int"
                // or "String" keeps raw values, while a name like ...seriess.SeriesSMake, holding
                // neither, maps each JSONObject through the class's last public constructor.
                cls.name.contains("Int") -> json?.toList<Int>()
                cls.name.contains("String") -> json?.toList<String>()
                else -> json?.toList<JSONObject>()?.map { cls.constructors.last().newInstance(it) }
              }
            }
          JSONObject::class -> item.getJSONOrNull("vehicle_makes")
          JSONArray::class -> item.getJSONArrayOrNull("vehicle_makes")
          else -> {
            val json = item.getJSONOrNull("vehicle_makes")
            if (List::class.java.getSuperclass() == Model::class.java && json != null)
              List::class.java.constructors.last().newInstance(json)
            else item["vehicle_makes"] as? List<*>
          }
        } as List<SeriesSMake>?
      } catch (error: Exception) {
        // Any exception from reading, reflection or a constructor is printed and becomes null,
        // which leads to error rather than success.
        error.printStackTrace()
        null
      }
    } else null
  }
  // Null data, a missing key or a failed parse calls error, so success only ever gets a non-null
  // list.
  make?.let(success) ?: error?.invoke(APIError.invalidResponse())
  }
}
