// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (not served).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate { CameraPosition(it.target, zoom) }

    /** The deepest zoom (of 256-pixel tiles) at which the bounds fit in width x height less the padding. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int, padding: Int) = CameraUpdate {
        val lngSpan = max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6)
        val latSpan = max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6)
        val zoomX = ln(max(width - 2 * padding, 1) * 360.0 / (256 * lngSpan)) / ln(2.0)
        val zoomY = ln(max(height - 2 * padding, 1) * 180.0 / (256 * latSpan)) / ln(2.0)
        CameraPosition(bounds.center, min(21.0, max(0.0, min(zoomX, zoomY))).toFloat())
    }
}
