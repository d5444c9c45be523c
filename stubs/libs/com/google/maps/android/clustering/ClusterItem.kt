// Stand-in for com.google.maps.android.clustering.ClusterItem (Maps utility library, not served).
package com.google.maps.android.clustering

import com.google.android.gms.maps.model.LatLng

interface ClusterItem {
    val position: LatLng
}
