// Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer (Maps utility library, not served):
// the renderer is not rebuilt; it only decides which groups show as clusters.
package com.google.maps.android.clustering.view

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

open class DefaultClusterRenderer<T : ClusterItem>(
    protected val context: Context,
    protected val map: GoogleMap,
    protected val clusterManager: ClusterManager<T>
) : ClusterRenderer<T> {

    override fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean = cluster.size > 1
}
