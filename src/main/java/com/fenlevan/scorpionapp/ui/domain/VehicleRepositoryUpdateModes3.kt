/*
 * Turns an API response into a Vehicle, stores it in the local cache and hands it to a callback.
 * The instance acts as the response handler. invoke reads the "vehicle" entry of the response data
 * and picks a decoding branch by comparing Vehicle's class with a set of known types. When none of
 * those types matches, it builds the model from a JSON object. The list branch asks
 * VehicleRepositoryUpdateModes3VehicleType for the generic element type. Parsing errors are only
 * printed, so a missing or unreadable vehicle ends in a NullPointerException before the cache
 * write or the callback.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.local.CacheableStorage
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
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
import com.fenlevan.scorpionapp.ui.Injector

import java.lang.reflect.ParameterizedType

import kotlin.reflect.KClass

import org.json.JSONArray
import org.json.JSONObject

internal class VehicleRepositoryUpdateModes3(private val success: (Vehicle) -> Unit) : Function1<APIResponse, Unit> {
  override fun invoke(p1: APIResponse) {
    var updatedVehicle: Vehicle? = null

    // Absent data or a missing "vehicle" key skips parsing entirely and leaves updatedVehicle
    // null.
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
            val type = VehicleRepositoryUpdateModes3VehicleType()
            val itemClass = when (type.type) {
              is ParameterizedType -> {
                val actualType = (type.type as ParameterizedType).actualTypeArguments.first()
                // Drops the wildcard prefix so Class.forName gets a bare name, e.g. "? extends
                // com.a.Item" becomes "com.a.Item".
                Class.forName(actualType.toString().replace("? extends ", ""))
              }
              else -> null
            }

            itemClass!!

            val array = p1.data.getJSONArrayOrNull(key = "vehicle")
            // The match is by substring, so "java.lang.Integer" takes the Int path.
            val initialized = if (itemClass.name.contains("Int")) {
              array?.toList<Int>()
            } else if (itemClass.name.contains("String")) {
              array?.toList<String>()
            } else {
              array?.toList<JSONObject>()?.map { itemClass.constructors.last().newInstance(it) }
            }

            updatedVehicle = initialized as Vehicle?
          }
          JSONObject::class -> updatedVehicle = p1.data.getJSONOrNull(key = "vehicle") as Vehicle?
          JSONArray::class -> updatedVehicle = p1.data.getJSONArrayOrNull(key = "vehicle") as Vehicle?
          else -> {
            val config = p1.data.getJSONOrNull(key = "vehicle")
            // Builds the vehicle through its last public constructor with the JSONObject when the
            // superclass check passes and the object exists. Otherwise it takes the raw value only
            // if it already is a Vehicle, else null.
            updatedVehicle = if (Model::class.java == Vehicle::class.java.superclass && config != null) {
              (Vehicle::class.java.constructors.last().newInstance(config) as Vehicle)
            } else {
              (p1.data["vehicle"] as? Vehicle)
            }
          }
        }
      } catch (e: Exception) {
        // A failure here is swallowed, and updatedVehicle keeps whatever was assigned before the
        // throw.
        e.printStackTrace()
      }
    }

    // Throws if parsing produced nothing, so neither the cache nor the callback ever sees null.
    updatedVehicle!!
    // The cache is written only when the vehicle store is already cached, and before the callback,
    // so the listener sees the updated cache.
    if (VehiclesLocalDataSource.isCached(Injector.instance.settings as CacheableStorage)) VehiclesLocalDataSource.addObject(updatedVehicle as IdReferenceable, Injector.instance.settings as CacheableStorage)
    success.invoke(updatedVehicle)
  }
}
