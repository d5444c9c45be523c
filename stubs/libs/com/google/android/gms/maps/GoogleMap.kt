// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (not served): draws nothing, but holds the
// camera, map type, circles and listeners the code gives it, and passes clicks to them.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class GoogleMap {

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    var mapType = MAP_TYPE_NORMAL
    var isMyLocationEnabled = false
    var isIndoorEnabled = true
    val uiSettings = UiSettings()
    /** The circles added and not yet removed. */
    val circles = mutableListOf<Circle>()

    private var onMapClickListener: OnMapClickListener? = null
    private var onCameraIdleListener: OnCameraIdleListener? = null
    private var onMarkerClickListener: OnMarkerClickListener? = null

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
        onCameraIdleListener?.onCameraIdle()
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addCircle(options: CircleOptions) = Circle(options.center!!, options.radius) { circles.remove(it) }.also { circles.add(it) }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        onMapClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        onCameraIdleListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    /** A tap on the map where no marker is. */
    fun click(point: LatLng) {
        onMapClickListener?.onMapClick(point)
    }

    /** A tap on a marker. */
    fun clickMarker(marker: Marker): Boolean = onMarkerClickListener?.onMarkerClick(marker) ?: false

    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
    }
}
