/*
 * Abstract map widget that concrete map implementations extend, so callers can load a map, listen
 * for clicks and readiness, move the camera, and show items and a circle without knowing the
 * backing map. Lifecycle hooks default to no-ops for subclasses to override.
 */
package com.fenlevan.scorpionapp.ui.map

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

abstract class MapView : RelativeLayout {

    open fun onresume() {

    }

    open fun onPause() {

    }

    abstract fun loadMap()
    abstract fun setOnItemClickListener(listener: (MapItem?) -> (Unit))
    abstract fun setOnMapReadyListener(onMapReady: () -> (Unit))
    abstract fun currentPosition(): MapPosition?
    abstract val zoomLevel: Float
    abstract fun resetPosition()
    abstract fun moveTo(position: MapPosition)
    abstract fun setMapType(mapType: MapType)
    abstract fun moveToCurrentLocation()
    /**
     * Overrides cannot redeclare this default, so callers that omit the argument always pass
     * false.
     */
    abstract fun zoomToShowAllItems(includeOwnLocation: Boolean = false)
    abstract fun showItems(items: List<MapItem>)
    /**
     * Draws the map's one circle, of [radius] metres round the centre; a later call replaces it.
     */
    abstract fun showCircle(lat: Double, lng: Double, radius: Double)
    abstract var clusterIconRenderer: MapClusterIconRenderer?

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
