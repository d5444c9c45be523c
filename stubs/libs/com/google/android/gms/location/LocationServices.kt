// Stand-in for Play services' com.google.android.gms.location.LocationServices (not served): the fused location
// service is not rebuilt; it hands out the last location it was given (or the platform's last known one) and
// keeps the listeners waiting for the next.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient

object LocationServices {
    @JvmField
    val API = Api<Any>("LocationServices.API")

    @JvmField
    val FusedLocationApi = FusedLocationProviderApi()
}

class FusedLocationProviderApi {
    private val listeners = mutableListOf<Pair<LocationListener, Int>>()

    /** The last location this service knows; setting it reports it to the waiting listeners. */
    var lastLocation: Location? = null
        set(value) {
            field = value
            value?.let { location ->
                val waiting = listeners.toList()
                listeners.clear()
                waiting.forEach { (listener, updates) ->
                    listener.onLocationChanged(location)
                    if (updates > 1) listeners.add(listener to updates - 1)
                }
            }
        }

    @SuppressLint("MissingPermission")
    fun getLastLocation(client: GoogleApiClient?): Location? {
        lastLocation?.let { return it }
        val manager = client?.context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    fun requestLocationUpdates(client: GoogleApiClient?, request: LocationRequest, listener: LocationListener) {
        listeners.add(listener to request.numUpdates)
    }

    fun removeLocationUpdates(client: GoogleApiClient?, listener: LocationListener) {
        listeners.removeAll { it.first == listener }
    }
}
