/*
 * A marker clusterer whose cluster icons come from an optional renderer. With a renderer, each
 * cluster marker shows the rendered item count and zooms to fit its items when tapped. Without a
 * renderer, grouping is disabled and cluster markers are plain default markers.
 */
package com.fenlevan.scorpionapp.ui.map.osmmap

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import com.fenlevan.scorpionapp.ui.map.MapClusterIconRenderer
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import org.osmdroid.bonuspack.clustering.StaticCluster
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class OSMCustomClusterOverlay(
    val context: Context,
    val iconRenderer: MapClusterIconRenderer?
): RadiusMarkerClusterer(context) {

    init {
        iconRenderer?.let {

        } ?: run {
            // This is the lowest possible limit, so grouping is turned off at every zoom level.
            setMaxClusteringZoomLevel(Int.MIN_VALUE)
        }
    }

    /**
     * Each marker is detached from the map before the list is emptied, because clearing first
     * would drop the references needed to remove them.
     */
    fun clearMarkers(mapView: MapView) {
        items.forEach { marker ->
            marker.remove(mapView)
        }

        items.clear()
    }

    override fun buildClusterMarker(cluster: StaticCluster?, mapView: MapView?): Marker {
        if (this.iconRenderer == null) return Marker(mapView)
        // A null cluster is passed to the renderer as a count of 0.
        val bitmap = this.iconRenderer.renderClusterIcon(cluster?.size ?: 0, context)
        val bitmapDrawable = BitmapDrawable(bitmap)
        val marker = Marker(mapView)
        marker.position = GeoPoint(cluster!!.position.latitude, cluster.position.longitude)
        marker.icon = bitmapDrawable
        marker.setOnMarkerClickListener { _, view ->
            view.zoomToShow(cluster)
            // Returns false so the tap is not reported as consumed.
            false
        }
        return marker
    }
}
