/*
 * Handles a vehicle API response by reading the array at data.vehicles.data and turning its first
 * entry into a Vehicle. When that vehicle exists, its privacy mode is copied onto the stored
 * driver, it is cached locally as the only vehicle, and a vehicles broadcast is sent. The success
 * callback then receives that vehicle, or null.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector

import org.json.JSONObject

internal class DriverRepositoryGetVehicle1(private val success: (v: Vehicle?) -> Unit) :
    (APIResponse) -> Unit {

  override fun invoke(it: APIResponse) {
    val data = it.data
    // Nested "data" object of the response; parse failures are logged and treated as missing
    val dataJson: JSONObject? =
        if (data != null && data.has("data")) {
          try {
            data.getJSONOrNull("data")
          } catch (e: Exception) {
            e.printStackTrace()
            null
          }
        } else {
          null
        }
    // Same guarded lookup one level down: a missing key or a failed parse gives null instead of an
    // exception.
    val vehiclesJson: JSONObject? =
        if (dataJson != null && dataJson.has("vehicles")) {
          try {
            dataJson.getJSONOrNull("vehicles", false)
          } catch (e: Exception) {
            e.printStackTrace()
            null
          }
        } else {
          null
        }
    val vehicle =
        vehiclesJson?.getJSONArray("data")?.toList<JSONObject>()?.map { Vehicle(it) }?.firstOrNull()
            ?.also {
              // Requires a driver already stored in settings. The updated driver is assigned back
              // so settings hold the new privacy mode.
              val driver = Injector.getInstance().settings.driver!!
              driver.privacyMode = it.privacyMode
              Injector.getInstance().settings.driver = driver

              VehiclesLocalDataSource.setObject(listOf(it), Injector.getInstance().settings)

              App.instance.sendBroadcast("broadcast_vehicles", "" to null)
            }
    success(vehicle)
  }
}
