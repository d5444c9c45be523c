/*
 * Wraps a MapItem as a clustering item, fixing its position from the item's latitude and longitude
 * when constructed.
 */
package com.fenlevan.scorpionapp.ui.map.gmap

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.fenlevan.scorpionapp.ui.map.MapItem

class GMapClusterItem(val mapItem: MapItem) : ClusterItem {
    override val position: LatLng = LatLng(mapItem.lat, mapItem.lng)
}
