/*
 * Handles the API response to a privacy-mode update by reading the vehicle from the nested "data"
 * object and storing it as a one-element vehicle list. It then copies that vehicle's privacy mode
 * onto the stored driver, broadcasts a vehicles refresh and passes the vehicle to success. A parse
 * error at either level is printed and leaves no vehicle.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector

import kotlin.jvm.internal.Lambda

internal class DriverRepositoryUpdatePrivacyMode1(private val success: (Vehicle) -> Unit) :
    Lambda<Unit>(1), (APIResponse) -> Unit {
    override fun invoke(it: APIResponse) {
        val data = it.data
        // If the response has no data object or no "data" key, the payload is null and the vehicle
        // check below also gives null.
        val payload = if(data != null && data.has("data")) {
            try {
                data.getJSONOrNull("data")
            }catch(e:Exception){
                e.printStackTrace()
                null
            }
        }else null

        val vehicle = if(payload?.has("vehicle") == true) {
            try {
                val vehicleJson = payload.getJSONOrNull("vehicle")
                // Model subclasses are built from their JSON through the last public constructor
                if(Vehicle::class.java.superclass == Model::class.java && vehicleJson != null) {
                    Vehicle::class.java.constructors.last().newInstance(vehicleJson) as Vehicle
                }else{
                    // Otherwise the entry is kept only if it already is a Vehicle; anything else
                    // becomes null.
                    payload.get("vehicle") as? Vehicle
                }
            }catch(e:Exception){
                e.printStackTrace()
                null
            }
        }else null

        // Without a vehicle nothing is cached, broadcast or passed to success.
        if (vehicle == null) return
        VehiclesLocalDataSource.setObject(listOf(vehicle), Injector.getInstance().settings)
        val driver = Injector.getInstance().settings.driver
        driver!!.privacyMode = vehicle.privacyMode
        // Assigning the driver back runs the settings setter with the new privacy mode.
        Injector.getInstance().settings.driver = driver
        App.getInstance().sendBroadcast("broadcast_vehicles","" to null)
        success.invoke(vehicle)
    }
}
