// Stand-in for osmbonuspack's org.osmdroid.bonuspack.clustering.MarkerClusterer (not served): an overlay that
// groups its markers into clusters again whenever the zoom changes, draws one marker a cluster and passes taps
// to them.
package org.osmdroid.bonuspack.clustering

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay

abstract class MarkerClusterer(context: Context) : Overlay() {
    protected val mItems = ArrayList<Marker>()
    protected var mClusters = ArrayList<StaticCluster>()
    private var lastZoomLevel = -1
    protected var mMaxClusteringZoomLevel = 17

    val items: ArrayList<Marker>
        get() = mItems

    val clusters: List<StaticCluster>
        get() = mClusters

    /** Above this zoom level every marker is drawn on its own. */
    fun setMaxClusteringZoomLevel(zoom: Int) {
        mMaxClusteringZoomLevel = zoom
    }

    fun add(marker: Marker) {
        mItems.add(marker)
    }

    /** Clusters again at the next draw. */
    fun invalidate() {
        lastZoomLevel = -1
    }

    abstract fun clusterer(mapView: MapView): ArrayList<StaticCluster>

    abstract fun buildClusterMarker(cluster: StaticCluster?, mapView: MapView?): Marker

    open fun renderer(clusters: ArrayList<StaticCluster>, mapView: MapView) {
        for (cluster in clusters) {
            cluster.marker = if (cluster.size == 1) cluster.getItem(0) else buildClusterMarker(cluster, mapView)
        }
    }

    /** Groups the markers for the map's current zoom and gives each group its marker. */
    fun recluster(mapView: MapView) {
        lastZoomLevel = mapView.zoomLevelDouble.toInt()
        mClusters = clusterer(mapView)
        renderer(mClusters, mapView)
    }

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) return
        if (mapView.zoomLevelDouble.toInt() != lastZoomLevel && !mapView.isAnimating) {
            recluster(mapView)
        }
        for (cluster in mClusters) {
            cluster.marker?.draw(canvas, mapView, false)
        }
    }

    override fun onSingleTapConfirmed(event: MotionEvent, mapView: MapView): Boolean {
        for (cluster in mClusters.reversed()) {
            if (cluster.marker?.onSingleTapConfirmed(event, mapView) == true) return true
        }
        return false
    }
}
