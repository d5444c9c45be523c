// Stand-in for Google Maps' com.google.android.gms.maps.model.CircleOptions (not served): the
// centre and radius in metres of a circle.
package com.google.android.gms.maps.model

class CircleOptions {
    var center: LatLng? = null
        private set
    var radius: Double = 0.0
        private set

    fun center(center: LatLng) = apply { this.center = center }

    fun radius(radius: Double) = apply { this.radius = radius }
}
