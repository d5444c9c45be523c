/*
 * Extension functions that fit a map view's camera around a set of points, with the cluster
 * overload collecting item positions and passing them to the list version. Any failure is caught
 * and reported with the points attached instead of being thrown.
 */
package com.fenlevan.scorpionapp.ui.map.osmmap

import com.fenlevan.scorpionapp.ui.util.Analytics
import org.osmdroid.bonuspack.clustering.StaticCluster
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

fun MapView.zoomToShow(points: List<GeoPoint>) {
    try {
        val bounds = BoundingBox.fromGeoPointsSafe(points)
        val paddingPx = 100
        val maxZoom = 16.0
        val animationDuration = 500L
        // Animates over 500 ms with 100 px padding, and caps the zoom at 16 so tightly grouped
        // points don't zoom fully in.
        zoomToBoundingBox(bounds, true, paddingPx, maxZoom,animationDuration )
    } catch (ex: Exception) {
        // Each point is written as "lat:…,lng:…" and joined with "|".
        Analytics.getInstance().setCrashKey("bounds", points.joinToString("|") { "lat:${it.latitude},lng:${it.longitude}" });
        Analytics.getInstance().recordError(ex.localizedMessage);
    }
}

fun MapView.zoomToShow(cluster : StaticCluster) {
    // Reads item positions for indices 0 through size−1.
    val bounds = (0 until cluster.size).map { cluster.getItem(it).position }
    zoomToShow(bounds)
}
