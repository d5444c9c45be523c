// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (not served).
package com.google.android.gms.maps

class UiSettings {
    var isRotateGesturesEnabled = true
    var isMyLocationButtonEnabled = true
    var isCompassEnabled = true
    var isMapToolbarEnabled = true
}
