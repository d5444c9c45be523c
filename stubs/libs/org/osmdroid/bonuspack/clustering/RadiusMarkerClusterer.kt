// Stand-in for osmbonuspack's org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer (not served): puts together
// the markers that lie within a radius (in screen pixels) of a cluster's first marker.
package org.osmdroid.bonuspack.clustering

import android.content.Context
import android.graphics.Point
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

open class RadiusMarkerClusterer(context: Context) : MarkerClusterer(context) {
    protected var mRadiusInPixels = (100 * context.resources.displayMetrics.density).toInt()

    fun setRadius(radius: Int) {
        mRadiusInPixels = radius
    }

    override fun clusterer(mapView: MapView): ArrayList<StaticCluster> {
        val clusters = ArrayList<StaticCluster>()
        val left = ArrayList(mItems)
        val single = mapView.zoomLevelDouble > mMaxClusteringZoomLevel
        while (left.isNotEmpty()) {
            val first = left.removeAt(0)
            val cluster = StaticCluster(first.position)
            cluster.add(first)
            if (!single) {
                val firstPoint = mapView.projection.toPixels(first.position, Point())
                val near = left.filter { marker ->
                    val point = mapView.projection.toPixels(marker.position, Point())
                    val dx = (point.x - firstPoint.x).toDouble()
                    val dy = (point.y - firstPoint.y).toDouble()
                    dx * dx + dy * dy <= mRadiusInPixels.toDouble() * mRadiusInPixels
                }
                near.forEach { cluster.add(it) }
                left.removeAll(near)
            }
            clusters.add(cluster)
        }
        return clusters
    }

    override fun buildClusterMarker(cluster: StaticCluster?, mapView: MapView?): Marker {
        // The cluster marker gets no icon or count, unlike osmbonuspack, which draws the cluster's
        // size on its cluster icon.
        val marker = Marker(mapView)
        cluster?.let { marker.position = it.position }
        return marker
    }
}
