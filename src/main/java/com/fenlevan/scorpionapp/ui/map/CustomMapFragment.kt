/*
 * Hosts a swappable map view inside a fragment, picking the Google or OSM implementation from the
 * injected settings each time the fragment resumes. When the chosen view reports ready, it applies
 * the stored map style, restores any position saved across recreation, and starts a location
 * permission check. The success path of that check hides the permission banner and only then
 * notifies the OnMapReadyListener found on the activity or parent fragment. The public map
 * functions forward to whichever view is current. Two geocoding helpers turn a typed address into
 * a camera move and the device location into a country code.
 */
package com.fenlevan.scorpionapp.ui.map

import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.map.gmap.GMapView
import com.fenlevan.scorpionapp.ui.map.osmmap.OSMMapView
import com.fenlevan.scorpionapp.ui.util.GoogleAPIClientWrapper
import com.google.android.gms.maps.model.CircleOptions
import com.melratec.utils.getText
import com.melratec.utils.removeFromParent
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast
import java.io.IOException
import java.util.Locale
import org.jetbrains.anko.doAsync

open class CustomMapFragment: Fragment() {

    companion object {
        /**
         * Matches the stored style against the localized option labels, so settings must hold the
         * display text; any name matching no label falls back to NORMAL.
         */
        fun getMapStyle(name: String): MapType {
            return when (name) {
                R.string.account_maps_normal.getText() -> MapType.NORMAL
                R.string.account_maps_satellite.getText() -> MapType.SATELLITE
                R.string.account_maps_hybrid.getText() -> MapType.HYBRID
                R.string.account_maps_terrain.getText() -> MapType.TERRAIN
                R.string.account_maps_dark.getText() -> MapType.TERRAIN
                else -> MapType.NORMAL
            }
        }
    }

    interface OnMapReadyListener {
        fun onMapReady(customMapFragment: CustomMapFragment)
    }

    private var onMapReadyListener: OnMapReadyListener? = null
    private var savedMapPosition: MapPosition? =null

    private var mapView: MapView? = null
    private lateinit var locationPermissionChecker: LocationPermissionChecker
    private val settings = Injector.instance.settings

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_custom_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the position written under the same key in onSaveInstanceState; it is null on a
        // first launch, which later lets the ready handler zoom to the current location instead.
        savedMapPosition = savedInstanceState?.getParcelable<MapPosition>("key")

        // The activity is checked before the parent fragment; if neither implements the interface
        // the map still works but no ready callback is delivered.
        if (activity is OnMapReadyListener) {
            onMapReadyListener = activity as OnMapReadyListener
        } else if (parentFragment is OnMapReadyListener) {
            onMapReadyListener = parentFragment as OnMapReadyListener
        } else {
            Log.e("ERROR", "The activity " + activity + " must implement OnMapReadyListener")
        }
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onresume()
        // Runs after the view's own resume so the provider choice reflects settings changed while
        // paused; on the first resume mapView is null, so one of the two branches creates a view.
        updateMapProvider()
    }

    private fun updateMapProvider() {

        context ?: return

        // Example: with useGMaps true and an OSMMapView showing, the OSM view is replaced by a new
        // GMapView; if the type already matches, nothing changes.
        if (settings.useGMaps && !(mapView is GMapView)) {
            showMapProvider(GMapView(requireContext()))
        } else if (!settings.useGMaps && !(mapView is OSMMapView)) {
            showMapProvider(OSMMapView(requireContext()))
        }

    }

    private fun showMapProvider(mapView: MapView) {
        // The old view is detached before the new one is added so only one provider fills the
        // fragment's root layout.
        this.mapView?.let { (it as View).removeFromParent() }
        this.mapView = mapView
        (view as? ViewGroup)?.addView(mapView as View,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Everything below waits for the provider's ready callback, because style, camera moves
        // and location all need a loaded map.
        mapView.setOnMapReadyListener {
            mapView.setMapType(getMapStyle(settings.mapStyle))

            savedMapPosition?.let {
                mapView.moveTo(it)
            }

            //give permission button
            requireView().findViewById<Button>(R.id.givePermissions)?.setOnClickListener {
                locationPermissionChecker.requestPermissions()
            }

            context?.let {
                // Constructing the checker registers its receiver and launches the permission
                // screen at once; the outer ready listener is only called from the granted path.
                locationPermissionChecker = LocationPermissionChecker(it, {
                    requireView().findViewById<RelativeLayout>(R.id.needLocationPermission)?.setVisible(false)
                    //only on first load
                    if(savedMapPosition== null) {
                        zoomToCurrentLocation()
                    }
                    onMapReadyListener?.onMapReady(this)
                }, {
                    DropdownToast.show(2, "We don't have access to your location, please go to your phone settings and turn on location permissions")
                    requireView().findViewById<RelativeLayout>(R.id.needLocationPermission)?.setVisible(true)
                })
            }

        }

        // Read before loadMap, so changing clustering takes effect only when a provider is next
        // created.
        mapView.clusterIconRenderer = if(clustering) FleetClusterIconRenderer() else null

        mapView.loadMap()
    }

    //clustering
    var clustering: Boolean = true

    fun refreshMapType() {
        mapView?.setMapType(getMapStyle(settings.mapStyle))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the live camera position so a recreated fragment reopens where the user left it.
        mapView?.let {
            outState.putParcelable("key",it.currentPosition())
        }
    }

    //map functions
    fun resetCamera() {
       // Like the other forwarding calls, this does nothing while no map view has been created.
       mapView?.resetPosition()
    }

    fun showItems(items: List<MapItem>) {
         mapView?.showItems(items)
    }

    fun showCircle(circle: CircleOptions) {
        // The options must have a center set; only center and radius are passed, so stroke and
        // fill in the options are not used.
        mapView?.showCircle(circle.center!!.latitude, circle.center!!.longitude, circle.radius)
    }

    fun moveCamera(lat: Double, lng: Double, zoom: Float) {
        mapView?.moveTo(MapPosition(lat, lng, zoom))
    }

    open fun setOnItemClickListener(onItemClickedListener: (MapItem?) -> Unit) {
        // Attaches to the current view only; a view created later by a provider switch does not
        // get this listener.
        mapView?.setOnItemClickListener {onItemClickedListener(it) }
    }

    fun zoomToCurrentLocation() {
        mapView?.moveToCurrentLocation()
    }

    fun moveToShowAllItems() {
        mapView?.zoomToShowAllItems()
    }

    fun getZoomLevel(): Float {
        // Returns 0 when no map view exists.
        return  mapView?.zoomLevel ?: 0.0f
    }

    /** Returns the address found, or null. */
    fun moveToAddress(address: String): Address? {
        val geocoder = Geocoder(requireContext(), Locale.getDefault())
        try {
            // Geocoding runs synchronously on the calling thread and asks for at most one match;
            // with a match the camera moves there at zoom 16, and the Address is returned even
            // when no map view exists, while an empty result or an IOException gives null.
            val addressList = geocoder.getFromLocationName(address, 1)
            if (addressList.size > 0) {
                mapView?.let {
                    val lat = addressList.get(0).latitude
                    val long = addressList.get(0).longitude
                    it.moveTo(MapPosition(lat, long, 16f))
                }
                return addressList[0]
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    fun getCountryCode(completion: (String?) -> Unit) {
        // Uses the injected context rather than the fragment's, so the lookup does not depend on
        // the fragment being attached.
        val context = Injector.instance.context
        GoogleAPIClientWrapper(context) {
            it.getCurrentLocation(context,  { location ->
                if(location != null) {
                    // Reverse geocoding runs on a background thread and completion is invoked
                    // there; an empty result makes first() throw, which the catch turns into null,
                    // as it does any other failure.
                    doAsync {
                        val address = try {
                            val addressList = Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)
                            addressList.first()
                        } catch (ex: Exception) {
                            null
                        }
                        completion(address?.countryCode)
                    }
                } else  completion(null)
            })
        }

    }
}
