/*
 * Wraps an osmdroid map inside the app's MapView abstraction: init builds the inner map, loads its
 * tile source and adds it as a child view. loadMap must run before showItems,
 * moveToCurrentLocation or zoomToShowAllItems, because it creates the lateinit cluster overlay and
 * location wrapper that those methods use. showItems turns each item into a rotated-icon marker
 * held by the cluster overlay. Marker taps and empty-map taps share the lastTap timestamp, so one
 * gesture reaches onMapItemClickedListener only once. The map-ready listener runs 500 ms after
 * construction, and changing the map type rebuilds the tile source from mapURL.
 */
package com.fenlevan.scorpionapp.ui.map.osmmap

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.preference.PreferenceManager
import android.util.AttributeSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.map.MapClusterIconRenderer
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.map.MapPosition
import com.fenlevan.scorpionapp.ui.map.MapType
import com.fenlevan.scorpionapp.ui.map.MapView
import com.fenlevan.scorpionapp.ui.util.GoogleAPIClientWrapper
import com.fenlevan.scorpionapp.ui.util.JLog
import com.melratec.utils.getActivity
import com.melratec.utils.rotate
import java.util.Date
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.util.GeoPoint
import org.osmdroid.util.MapTileIndex
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

class OSMMapView : MapView {

    /**
     * Used by loadTileSource to build tile URLs; setMapType compares against it to skip needless
     * reloads.
     */
    var mapURL = OSMMapURL.BASIC

    private lateinit var googleApiClientWrapper: GoogleAPIClientWrapper

    private lateinit var locationOverlay: MyLocationNewOverlay


    /**
     * Created in loadMap, so showItems before loadMap throws an uninitialized-property exception.
     */
    private lateinit var clusterOverlayOSM: OSMCustomClusterOverlay

    /**
     * Kept so showCircle can remove the previous circle before adding a new one, leaving at most
     * one on the map.
     */
    private var circle: Polygon? = null

    override var clusterIconRenderer: MapClusterIconRenderer? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    var osmMap: org.osmdroid.views.MapView? = null
    override val zoomLevel: Float
        get() = osmMap!!.zoomLevelDouble.toFloat()

    private var onMapReadyListener: (() -> Unit)? = null
    internal var onMapItemClickedListener: ((MapItem?) -> Unit)? = null

    private fun init(context: Context, attrs: AttributeSet?) {
        this.osmMap = org.osmdroid.views.MapView(context)
        osmMap!!.setBuiltInZoomControls(true)
        osmMap!!.setMultiTouchControls(true)
        // Keeps osmdroid from tearing the map down when the view is detached, so it can be shown
        // again.
        osmMap!!.setDestroyMode(false)

        // Here mapURL still holds its BASIC default.
        loadTileSource()

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(context)!!, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }

        val ctx = App.getInstance().baseContext
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx))

        addView(osmMap)

        // The listener is read when the delayed task runs, so a listener set within the 500 ms is
        // still called.
        Handler().postDelayed({
            onMapReadyListener?.invoke()
        }, 500)


    }

    /**
     * If fine location is not granted, nothing is added and no own-location marker appears.
     */
    private fun setLocationEnabled() {
        if (context == null) return
        val ctx = context
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationOverlay = MyLocationNewOverlay(GpsMyLocationProvider(ctx), osmMap)
            locationOverlay.enableMyLocation()
            locationOverlay.setPersonIcon(BitmapFactory.decodeResource(ctx.resources, R.drawable.my_location))
            osmMap?.overlays?.add(locationOverlay)
        }
    }

    override fun onPause() {
        super.onPause()
        osmMap?.onPause()
    }

    override fun onresume() {
        super.onresume()
        osmMap?.onResume()
    }

    override fun loadMap() {

        // setLocationEnabled is handed to the wrapper as its callback.
        googleApiClientWrapper = GoogleAPIClientWrapper(context) {
            setLocationEnabled()
        }


        clusterOverlayOSM = OSMCustomClusterOverlay(context, clusterIconRenderer)
        osmMap!!.overlays.add(clusterOverlayOSM)

        var mapEventsReceiver: MapEventsReceiver = object : MapEventsReceiver {
            override fun singleTapConfirmedHelper(p: GeoPoint): Boolean {
                // A marker tap at time 1000 sets lastTap to 1000, so an empty-map tap from the
                // same gesture before 1500 is dropped and does not clear the selection.
                if ((lastTap + tapThreshold) > Date().time) {
                    return true
                }
                lastTap = Date().time
                onMapItemClickedListener?.invoke(null)
                return true
            }

            override fun longPressHelper(p: GeoPoint): Boolean {
                return true
            }
        }
        var overlay = MapEventsOverlay(mapEventsReceiver)
        // Index 0 puts the events overlay beneath the others, and osmdroid offers taps to overlays
        // from the top down. Marker taps are therefore seen first, and this receiver gets only
        // taps that pass through.
        osmMap!!.overlays.add(0, overlay);

    }

    override fun moveTo(position: MapPosition) {
        JLog.e("Zoom to ${position.zoom} current ${osmMap?.zoomLevelDouble}")

        osmMap!!.controller.setZoom(position.zoom.toDouble())

        val point = GeoPoint(position.lat, position.lng)
        osmMap!!.controller.setCenter(point)
        osmMap!!.controller.zoomTo(position.zoom.toDouble())


        osmMap!!.controller.animateTo(point)
    }

    override fun moveToCurrentLocation() {
        googleApiClientWrapper.getCurrentLocation(context) { location ->
            if (location != null)
                // Centres at zoom 16; a null location leaves the map unchanged.
                moveTo(MapPosition(location.latitude, location.longitude, 16f))

        }
    }

    /**
     * Written by both the marker handler and the empty-map handler, which is how they debounce
     * each other.
     */
    internal var lastTap = 0L

    // Minimum time in milliseconds between two handled taps
    private var tapThreshold = 500L

    override fun setOnItemClickListener(listener: (MapItem?) -> Unit) {
        onMapItemClickedListener = listener;

    }

    override fun resetPosition() {
        zoomToShowAllItems()
    }

    override fun currentPosition(): MapPosition? {
        // Returns null if the map or its centre is missing; zoom falls back to 16.
        return osmMap?.mapCenter?.let { MapPosition(it.latitude, it.longitude, osmMap?.zoomLevelDouble?.toFloat() ?: 16f) }
    }

    override fun setMapType(mapType: MapType) {
        val url = OSMMapURL.fromMaptype(mapType)
        // Returning early avoids clearing the tile cache when the type maps to the current URL.
        if (url == this.mapURL) return
        this.mapURL = url
        loadTileSource()
        // Clearing the cache stops tiles from the old source from being drawn under the new one.
        osmMap?.tileProvider?.tileCache?.clear()
        osmMap?.invalidate()
    }

    /**
     * The last list passed to showItems; zoomToShowAllItems fits the view to these points.
     */
    private var items: List<MapItem> = listOf()
    override fun showItems(items: List<MapItem>) {
        this.items = items
        osmMap?.let { osmMap ->
            if (context == null) return

            // Each call replaces every earlier marker instead of adding to them.
            clusterOverlayOSM.clearMarkers(osmMap)

            for (item in items) {
                val icon = BitmapDrawable(context.resources, item.icon.rotate(item.rotation))

                val markerOverlay = Marker(osmMap)
                markerOverlay.position = GeoPoint(item.lat, item.lng)
                markerOverlay.icon = icon


                markerOverlay.setOnMarkerClickListener(object : Marker.OnMarkerClickListener {
                    override fun onMarkerClick(marker: Marker?, mapView: org.osmdroid.views.MapView?): Boolean {
                        // Uses a strict less-than: with lastTap 1000, a marker tap at 1500 is
                        // ignored, whereas the map handler would accept a tap at 1500.
                        if ((lastTap + tapThreshold) < Date().time) {
                            lastTap = Date().time
                            onMapItemClickedListener?.invoke(item)
                        }
                        // Returning false lets the tap go on to lower overlays, where the shared
                        // timestamp makes the map handler drop it.
                        return false
                    }


                })



                clusterOverlayOSM.add(markerOverlay)
            }

            // One redraw after all markers are added, not one per marker.
            clusterOverlayOSM.invalidate()
        }


    }

    override fun showCircle(lat: Double, lng: Double, radius: Double) {
        osmMap?.let { osmMap ->
            osmMap.overlays.remove(circle)
            // osmdroid's pointsAsCircle takes the radius in metres.
            circle = Polygon(osmMap).apply { setPoints(Polygon.pointsAsCircle(GeoPoint(lat, lng), radius)) }
            osmMap.overlays.add(circle)
            osmMap.invalidate()
        }
    }

    override fun zoomToShowAllItems(includeOwnLocation: Boolean) {
        var itemsGeopoints = items.map { GeoPoint(it.lat, it.lng) }
        if (includeOwnLocation) {
            // The location arrives in a callback, so zooming happens later. If the location is
            // null, only the items are fitted.
            googleApiClientWrapper.getCurrentLocation(context) { location ->
                location?.let {
                    itemsGeopoints = itemsGeopoints.toMutableList().apply { add(GeoPoint(location.latitude, location.longitude)) }
                }
                osmMap?.zoomToShow(itemsGeopoints)

            }

        } else {
            osmMap?.zoomToShow(itemsGeopoints)

        }
    }

    override fun setOnMapReadyListener(onMapReady: () -> Unit) {
        this.onMapReadyListener = onMapReady
    }

    private fun loadTileSource() {
        // Zoom levels 0 to 18, 256-pixel PNG tiles, with mapURL.url as the only base URL.
        osmMap?.setTileSource(object : OnlineTileSourceBase(mapURL.url, 0, 18, 256, ".png", arrayOf(mapURL.url)) {
            override fun getTileURLString(pMapTileIndex: Long): String {
                // Builds baseUrl + zoom/x/y + ".png"; zoom 5, x 17, y 10 gives baseUrl followed by
                // "5/17/10.png".
                return baseUrl + MapTileIndex.getZoom(pMapTileIndex) + "/" + MapTileIndex.getX(pMapTileIndex) + "/" + MapTileIndex.getY(pMapTileIndex) + mImageFilenameEnding
            }
        })
    }

}
