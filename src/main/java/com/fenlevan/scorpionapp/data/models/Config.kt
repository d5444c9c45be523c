/*
 * Builds a model from a JSON object by reading "access_rights" into a list of Permission and
 * "min_app_version" into a Double. Both fields are computed once, while the object is constructed.
 * A missing key gives null. Any exception also gives null, after its stack trace is printed.
 * toJSON returns null, so this model produces no JSON of its own.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.toList
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

class Config(
  json: JSONObject
) : Model(json) {

  override fun toJSON(): JSONObject? {
    return null
  }

  var permissions: List<Permission>? = try {
    if (json.has("access_rights")) {
      // The element class is taken from the generic type so that array items can be built through its constructor
      val type = `Config$$special$$inlined$valueOf$1`().type
      val kClass = (if (type is ParameterizedType) {
        // A wildcard type argument prints as "? extends " plus the class name. Removing that
        // prefix leaves a name Class.forName can load.
        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
      } else null)!!
      val array = json.getJSONArrayOrNull("access_rights")
      when {
        kClass.name.contains("Int") -> {
          array?.toList<Permission>()
        }
        kClass.name.contains("String") -> {
          array?.toList<Permission>()
        }
        else -> {
          array?.let {
            val constructors = kClass.constructors
            // Each array item is passed as a JSONObject to the last constructor. If that
            // constructor does not take a single JSONObject, it throws, and the catch below makes
            // the whole list null.
            it.toList<JSONObject>().map { item -> constructors.last().newInstance(item) } as List<Permission>
          }
        }
      }
    }
    else null
  }
  catch (exception: Exception) {
    exception.printStackTrace()
    null
  }
  var minAppVersion: Double? = try {
    if (json.has("min_app_version")) json.getDoubleOrNull("min_app_version")
    else null
  }
  catch (exception: Exception) {
    exception.printStackTrace()
    null
  }
}
