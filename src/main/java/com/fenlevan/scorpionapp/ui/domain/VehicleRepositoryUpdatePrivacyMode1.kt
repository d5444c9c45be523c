/*
 * Decodes the "vehicle" entry of an API response into a Vehicle and passes it to an optional
 * callback. invoke chooses a decoding branch by comparing Vehicle's class with primitive, list and
 * JSON types. For any other type, it constructs the model from the JSON object or casts the raw
 * value. The list branch relies on VehicleRepositoryUpdatePrivacyMode1VehicleType for the element
 * type. Unlike the modes handler, nothing is written to the local cache.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Vehicle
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

internal class VehicleRepositoryUpdatePrivacyMode1(private val success: ((Vehicle) -> Unit)?) : Function1<APIResponse, Unit> {
  override fun invoke(p1: APIResponse) {
    var updatedVehicle: Vehicle? = null

    // Missing data or key leaves updatedVehicle null, which the check below turns into an
    // exception.
    if (p1.data != null && p1.data.has("vehicle")) {
      try {
        // Read the "vehicle" field according to the target type
        val vehicleClass: KClass<*> = Vehicle::class
        when(vehicleClass) {
          Int::class -> updatedVehicle = p1.data.getIntOrNull(key = "vehicle") as Vehicle?
          String::class -> updatedVehicle = p1.data.getStringOrNull(key = "vehicle") as Vehicle?
          Boolean::class -> updatedVehicle = p1.data.getBooleanOrNull(key = "vehicle") as Vehicle?
          Long::class -> updatedVehicle = p1.data.getLongOrNull(key = "vehicle") as Vehicle?
          Double::class -> updatedVehicle = p1.data.getDoubleOrNull(key = "vehicle") as Vehicle?
          List::class -> {
            val type = VehicleRepositoryUpdatePrivacyMode1VehicleType()
            val itemClass = when (type.type) {
              is ParameterizedType -> {
                val actualType = (type.type as ParameterizedType).actualTypeArguments.first()
                // Removing "? extends " turns a wildcard bound like "? extends com.a.Item" into a
                // loadable class name.
                Class.forName(actualType.toString().replace("? extends ", ""))
              }
              else -> null
            }

            // Fails when the captured type is not parameterized, and the catch below absorbs it.
            itemClass!!

            val array = p1.data.getJSONArrayOrNull(key = "vehicle")
            val initialized = if (itemClass.name.contains("Int")) {
              array?.toList<Int>()
            } else if (itemClass.name.contains("String")) {
              array?.toList<String>()
            } else {
              // Each JSON object in the array is passed to the element class's last constructor.
              array?.toList<JSONObject>()?.map { itemClass.constructors.last().newInstance(it) }
            }

            updatedVehicle = initialized as Vehicle?
          }
          JSONObject::class -> updatedVehicle = p1.data.getJSONOrNull(key = "vehicle") as Vehicle?
          JSONArray::class -> updatedVehicle = p1.data.getJSONArrayOrNull(key = "vehicle") as Vehicle?
          else -> {
            val config = p1.data.getJSONOrNull(key = "vehicle")
            // The reflective construction is used only when the superclass equals Model and a JSON
            // object was found. The fallback safe cast yields null for anything that is not a
            // Vehicle.
            updatedVehicle = if (Model::class.java == Vehicle::class.java.superclass && config != null) {
              (Vehicle::class.java.constructors.last().newInstance(config) as Vehicle)
            } else {
              (p1.data["vehicle"] as? Vehicle)
            }
          }
        }
      } catch (e: Exception) {
        // Exceptions are printed and dropped, so execution continues to the null check.
        e.printStackTrace()
      }
    }

    // Throws a NullPointerException when no vehicle was decoded, even if no callback was supplied.
    updatedVehicle!!
    if (success != null) success.invoke(updatedVehicle)
  }
}
