// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (not served).
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
