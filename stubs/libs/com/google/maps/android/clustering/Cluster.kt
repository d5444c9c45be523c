// Stand-in for com.google.maps.android.clustering.Cluster (Maps utility library, not served).
package com.google.maps.android.clustering

import com.google.android.gms.maps.model.LatLng

interface Cluster<T : ClusterItem> {
    val position: LatLng
    val items: Collection<T>
    val size: Int
}
