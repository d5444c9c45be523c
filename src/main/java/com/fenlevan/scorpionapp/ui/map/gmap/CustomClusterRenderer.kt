/*
 * Adapts the maps utility library's default cluster renderer so that clustering depends on an
 * optional icon renderer. When one is given, the library's own rule decides whether a group is
 * drawn as one cluster marker; otherwise clustering is switched off.
 */
package com.fenlevan.scorpionapp.ui.map.gmap

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.fenlevan.scorpionapp.ui.map.MapClusterIconRenderer

/**
 * clusterIconRenderer may be null, and in this class it is used only to gate clustering.
 */
class CustomClusterRenderer(
    context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<GMapClusterItem>,
    private val clusterIconRenderer: MapClusterIconRenderer?
) : DefaultClusterRenderer<GMapClusterItem>(context, map, clusterManager) {

    // Without an icon renderer every item is drawn singly.
    override fun shouldRenderAsCluster(cluster: Cluster<GMapClusterItem>): Boolean =
        clusterIconRenderer != null && super.shouldRenderAsCluster(cluster)
}
