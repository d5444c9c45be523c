/*
 * Wraps a GoogleApiClient for the fused location API. Building the wrapper builds the client and
 * starts connect() at once, and onClientConnected receives the wrapper when the connection
 * succeeds. getCurrentLocation belongs after that callback, because it answers null while the
 * client is not connected. It returns the last known location when one exists and otherwise
 * requests one high-accuracy update. Without fine-location permission the completion gets null.
 */
package com.fenlevan.scorpionapp.ui.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

class GoogleAPIClientWrapper(val context: Context, val onClientConnected: (GoogleAPIClientWrapper) -> Unit) : GoogleApiClient.ConnectionCallbacks {

    var googleApiClient: GoogleApiClient?
        private set

    init {
        googleApiClient = GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addApi(LocationServices.API)
            .build()
        googleApiClient!!.connect()
    }

    override fun onConnected(bundle: Bundle?) {
        onClientConnected(this)
    }

    /**
     * A suspended client is not reconnected here, and while it is down getCurrentLocation answers
     * null through its isConnected check.
     */
    override fun onConnectionSuspended(i: Int) {

    }

    fun getCurrentLocation(context: Context,
                           completion: (location: Location?) -> Unit) {
        // The permission is checked against the context argument, not the constructor's context.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (googleApiClient?.isConnected != true) {
                completion(null)
                return
            }
            val myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)

            if (myLocation == null) {
                // No cached location: request a single fresh update
                val mLocRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10000)
                    .setFastestInterval(1000)
                    .setNumUpdates(1)

                // setNumUpdates(1) limits this request to one fix, so completion runs at most once
                // on this path, and not at all if no fix arrives.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocRequest, object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        completion(location)
                    }
                })
            } else {
                completion(myLocation)
            }

        } else {
            completion(null)
        }
    }

}
