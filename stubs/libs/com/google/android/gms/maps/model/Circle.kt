// Stand-in for Google Maps' com.google.android.gms.maps.model.Circle (not served): a circle that a
// map holds until it is removed.
package com.google.android.gms.maps.model

class Circle(val center: LatLng, val radius: Double, private val onRemove: (Circle) -> Unit) {

    fun remove() = onRemove(this)
}
