// Stand-in for osmbonuspack's org.osmdroid.bonuspack.clustering.StaticCluster (not served): a group of markers
// around a centre, drawn as one marker.
package org.osmdroid.bonuspack.clustering

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class StaticCluster(var position: GeoPoint) {
    private val items = ArrayList<Marker>()

    var marker: Marker? = null

    val size: Int
        get() = items.size

    fun add(marker: Marker): Boolean = items.add(marker)

    fun getItem(index: Int): Marker = items[index]
}
