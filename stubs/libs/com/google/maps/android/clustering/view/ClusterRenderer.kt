// Stand-in for com.google.maps.android.clustering.view.ClusterRenderer (Maps utility library, not served).
package com.google.maps.android.clustering.view

import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem

interface ClusterRenderer<T : ClusterItem> {
    fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean
}
