/*
 * Hosts a Google Maps SupportMapFragment inside this MapView and maps the app's map operations
 * (clustered items, a circle, camera moves, map type, location) onto the GoogleMap API. loadMap
 * puts the fragment into this view under a fixed id and requests the map asynchronously.
 * onMapReady then stores the GoogleMap, builds the ClusterManager with its renderer, and fires the
 * ready listener. Calls made through the nullable gMap do nothing, or return null or 0, until
 * then. showItems and setOnItemClickListener use the lateinit clusterManager, so they must wait
 * for onMapReady. Location calls need loadMap to have created the API client wrapper first.
 */
package com.fenlevan.scorpionapp.ui.map.gmap

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import com.fenlevan.scorpionapp.ui.map.MapClusterIconRenderer
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.map.MapPosition
import com.fenlevan.scorpionapp.ui.map.MapType
import com.fenlevan.scorpionapp.ui.map.MapView
import com.fenlevan.scorpionapp.ui.util.GoogleAPIClientWrapper
import com.melratec.utils.getSupportFragmentManager

class GMapView : MapView, OnMapReadyCallback {

    /**
     * Read only once, when onMapReady builds CustomClusterRenderer, so it must be set before the
     * map is ready to take effect.
     */
    override var clusterIconRenderer: MapClusterIconRenderer? = null

    val gMapFragment = SupportMapFragment()

    /**
     * Stored by setOnMapReadyListener and called at the end of onMapReady; if it is set after
     * that, it is never called for the current map.
     */
    private var onMapReadyListener: (() -> Unit)? = null

    /**
     * Assigned in loadMap; moveToCurrentLocation or zoomToShowAllItems(true) before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var googleApiClientWrapper: GoogleAPIClientWrapper

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
    }

    var gMap: GoogleMap? = null

    /**
     * Created in onMapReady; showItems or setOnItemClickListener called earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var clusterManager: ClusterManager<GMapClusterItem>

    /**
     * Holds the one circle on the map so showCircle can remove it before drawing the next.
     */
    private var circle: Circle? = null

    /**
     * Assigned as this view's id in loadMap so the fragment transaction can use this view as the
     * fragment's container.
     */
    val randomId = 999

    override val zoomLevel: Float
        get() = gMap?.cameraPosition?.zoom ?: 0f

    @SuppressLint("MissingPermission")
    private fun setLocationEnabled() {
        if (context == null) return
        // Turns on the my-location layer only when fine location is granted; if gMap is still
        // null, nothing happens.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gMap?.isMyLocationEnabled = true
        }
    }

    @SuppressLint("MissingPermission")
    override fun loadMap() {
        // The id must be set before replace() uses it as the container id.
        id = randomId
        // Throws NullPointerException if no fragment manager can be obtained from the context.
        val fragmentManager = context.getSupportFragmentManager()!!
        fragmentManager.beginTransaction()
            .replace(id, gMapFragment)
            .commit()
        // onMapReady is called later, not inside loadMap.
        gMapFragment.getMapAsync(this)

        googleApiClientWrapper = GoogleAPIClientWrapper(context) {
            setLocationEnabled()
        }

    }

    override fun moveTo(position: MapPosition) {
        gMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(position.lat, position.lng), position.zoom
            )
        )
    }

    @SuppressLint("MissingPermission")
    override fun moveToCurrentLocation() {
        // A null location leaves the camera where it is; otherwise it animates to the fix at zoom
        // 16.
        googleApiClientWrapper.getCurrentLocation(context) { location ->
            location?.let {
                moveTo(MapPosition(it.latitude, it.longitude, 16f))
            }
        }
    }

    override fun setOnItemClickListener(listener: (MapItem?) -> Unit) {
        // A tap on empty map reports null to the same listener that receives tapped items.
        gMap?.setOnMapClickListener { listener(null) }
        clusterManager.setOnClusterItemClickListener { item ->
            listener(item.mapItem)
            // Returning false lets the default marker-click behaviour run after the listener.
            false
        }
    }

    override fun resetPosition() {
        gMap?.animateCamera(
            CameraUpdateFactory.zoomTo(16f)
        )
    }

    override fun currentPosition(): MapPosition? =
        gMap?.cameraPosition?.let { MapPosition(it.target.latitude, it.target.longitude, it.zoom) }

    override fun setMapType(mapType: MapType) {
        val mapTypeGMap = getGMapType(mapType)
        // When gMap is null, the comparison fails and the next line's safe call does nothing.
        if (gMap?.mapType == mapTypeGMap) return
        gMap?.mapType = mapTypeGMap
    }

    private var items: List<MapItem> = listOf()

    override fun showItems(items: List<MapItem>) {
        this.items = items
        // Replaces every item, then cluster() redraws at once instead of waiting for the next
        // camera idle.
        clusterManager.clearItems()
        clusterManager.addItems(
            items.map { GMapClusterItem(it) }
        )
        clusterManager.cluster()
    }

    override fun showCircle(lat: Double, lng: Double, radius: Double) {
        // If gMap is null, the old circle is still removed and circle becomes null.
        circle?.remove()
        circle = gMap?.addCircle(CircleOptions().center(LatLng(lat, lng)).radius(radius))
    }

    @SuppressLint("MissingPermission")
    override fun zoomToShowAllItems(includeOwnLocation: Boolean) {
        // LatLngBounds.Builder.build() throws with no points, so an empty list returns early.
        if (items.isEmpty()) return
        val boundsBuilder = LatLngBounds.Builder()
        items.forEach {
            boundsBuilder.include(LatLng(it.lat, it.lng))
        }
        if (includeOwnLocation) {
            // The location arrives asynchronously; if it is null, the bounds cover only the items.
            googleApiClientWrapper.getCurrentLocation(context) { location ->
                location?.let { boundsBuilder.include(LatLng(it.latitude, it.longitude)) }
                zoomToBounds(boundsBuilder.build())
            }
            return
        }
        boundsBuilder.build().apply {
            zoomToBounds(this)
        }
    }

    override fun setOnMapReadyListener(onMapReady: () -> Unit) {
        onMapReadyListener = onMapReady
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap == null) return

        googleMap.uiSettings.isRotateGesturesEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isCompassEnabled = false
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.isIndoorEnabled = false

        gMap = googleMap

        clusterManager = ClusterManager<GMapClusterItem>(context, googleMap)
        clusterManager.setRenderer(
            CustomClusterRenderer(
                context,
                googleMap,
                clusterManager,
                clusterIconRenderer
            )
        )
        // Re-clusters after every camera stop and routes marker taps to the cluster and item click
        // listeners.
        googleMap.setOnCameraIdleListener(clusterManager)
        googleMap.setOnMarkerClickListener(clusterManager)
        // Fits the tapped cluster's items on screen with padding of a quarter of the screen width,
        // e.g. 270 px on a 1080 px wide screen; returning true stops the default marker behaviour.
        clusterManager.setOnClusterClickListener { stationsCluster ->
            val boundsBuilder = LatLngBounds.Builder()
            stationsCluster.items.forEach {
                boundsBuilder.include(it.position)
            }
            val screenWidth = resources.displayMetrics.widthPixels
            val screenHeight = resources.displayMetrics.heightPixels
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(),
                    screenWidth,
                    screenHeight,
                    (screenWidth * 0.25).toInt()
                )
            )
            true
        }
        // Called last, so the listener finds gMap and clusterManager already set.
        onMapReadyListener?.invoke()
    }


    private fun zoomToBounds(bounds: LatLngBounds) {
        // Uses the full screen size, not this view's size, with padding of 10% of the width, e.g.
        // 108 px for 1080 px.
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels

        gMap?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                screenWidth,
                screenHeight,
                (screenWidth * 0.1).toInt()
            )
        )

    }

    private fun getGMapType(type: MapType): Int =
        when (type) {
            MapType.SATELLITE -> GoogleMap.MAP_TYPE_SATELLITE
            MapType.TERRAIN -> GoogleMap.MAP_TYPE_TERRAIN
            MapType.HYBRID -> GoogleMap.MAP_TYPE_HYBRID
            else -> GoogleMap.MAP_TYPE_NORMAL
        }
}
