// Stand-in for com.google.maps.android.clustering.ClusterManager (Maps utility library, not served): holds the
// items the code gives it and routes marker taps at an item's position to the item or cluster listeners.
package com.google.maps.android.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.view.ClusterRenderer
import com.google.maps.android.clustering.view.DefaultClusterRenderer

open class ClusterManager<T : ClusterItem>(context: Context, val map: GoogleMap) :
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    fun interface OnClusterItemClickListener<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
    }

    fun interface OnClusterClickListener<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }

    private val items = mutableListOf<T>()
    var renderer: ClusterRenderer<T> = DefaultClusterRenderer(context, map, this)
        private set
    private var onClusterItemClickListener: OnClusterItemClickListener<T>? = null
    private var onClusterClickListener: OnClusterClickListener<T>? = null

    /** The items as last clustered: one cluster per position shared by several items. */
    var clusters: List<Cluster<T>> = listOf()
        private set

    val algorithmItems: Collection<T>
        get() = items.toList()

    fun setRenderer(renderer: ClusterRenderer<T>) {
        this.renderer = renderer
    }

    fun clearItems() = items.clear()

    fun addItems(items: Collection<T>) {
        this.items.addAll(items)
    }

    fun addItem(item: T) {
        items.add(item)
    }

    fun cluster() {
        // Only items at exactly the same position are grouped, and at once, unlike the Maps
        // utility library, which groups nearby items on a background thread.
        clusters = items.groupBy { it.position }.map { (position, members) ->
            object : Cluster<T> {
                override val position: LatLng = position
                override val items: Collection<T> = members
                override val size: Int = members.size
            }
        }
    }

    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>?) {
        onClusterItemClickListener = listener
    }

    fun setOnClusterClickListener(listener: OnClusterClickListener<T>?) {
        onClusterClickListener = listener
    }

    override fun onCameraIdle() {
        cluster()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Matches by exact position in the last cluster() result, whereas the library looks up the
        // marker it rendered.
        val cluster = clusters.firstOrNull { it.position == marker.position } ?: return false
        return if (cluster.size > 1 && renderer.shouldRenderAsCluster(cluster)) {
            onClusterClickListener?.onClusterClick(cluster) ?: false
        } else {
            onClusterItemClickListener?.onClusterItemClick(cluster.items.first()) ?: false
        }
    }
}
