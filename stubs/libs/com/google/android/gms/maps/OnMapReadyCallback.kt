// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (not served).
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}
