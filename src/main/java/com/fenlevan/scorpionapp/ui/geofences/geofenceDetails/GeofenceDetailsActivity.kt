/*
 * Shows one geofence as a circle on a map and lets the user view it, edit it or create a new one,
 * depending on the mode that GeofenceDetailsPresenter chooses from the optional "geofence" intent
 * extra. The presenter calls back through the show*Mode methods, drawGeofence and close, while
 * this activity holds the drawn circle and reports it through getCurrentLatLngAndRadius. The map
 * is only usable after onMapReady has assigned it, and the circle stays null until drawGeofence or
 * an address search sets it.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofenceDetails

import android.app.Activity
import android.os.Bundle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.ToolbarSearchView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.TextToolbarButton
import com.melratec.utils.views.DropdownToast
import kotlinx.android.synthetic.main.geofences_geofence_details.*

class GeofenceDetailsActivity : BaseActivity(), CustomMapFragment.OnMapReadyListener, GeofenceDetailsContract.View {
    lateinit var map: CustomMapFragment
    private lateinit var presenter: GeofenceDetailsContract.Presenter

    // Title passed to every CustomToolbar built here; each show*Mode method sets it before calling
    // reloadToolbar so the rebuilt toolbar picks it up.
    private var name: String? = null
    // The circle drawn for the geofence, which is the one saved.
    private var circle: CircleOptions? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.geofences_geofence_details)

        // A missing extra gives a null id, which goes to the presenter unchanged.
        val geofenceId = intent.extras?.getString("geofence")
        presenter = GeofenceDetailsPresenter(this, geofenceId)

        // Taps before onMapReady are ignored, since reading an unassigned lateinit map would
        // throw.
        findViewById<FloatingActionButton>(R.id.locationButton).setOnClickListener { if (::map.isInitialized) map.zoomToCurrentLocation() }
    }

    override fun toolbar(): CustomToolbar?
    {
        val preseter = this.presenter
        // Details mode gets only a back button; the other modes add Save, which hands off to the
        // presenter, and an address search that repositions the circle.
        if (preseter.isDetailsMode())
        {
            return CustomToolbar(this, name, BackToolbarButton(this))
        }
        else
        {
            return CustomToolbar(this, name,
                    BackToolbarButton(this),
                    TextToolbarButton("Save", { presenter.optionPressed() }),
                    ToolbarSearchView(this, null, onQueryChanged = { })).also {
                it.setCustomToolbarFinishedBuilding {
                    it.setOnSearchDoneListener { address ->
                        // The circle moves to the address found, keeping its radius.
                        this.map.moveToAddress(address)?.let { found ->
                            circle = CircleOptions().center(LatLng(found.latitude, found.longitude))
                                    .radius(circle?.radius ?: GeofenceDetailsPresenter.DEFAULT_RADIUS)
                                    .also { this.map.showCircle(it) }
                        }
                    }
                }
            }
        }
    }

    override fun onMapReady(customMapFragment: CustomMapFragment)
    {
        // Assigned before notifying the presenter because drawGeofence and the search listener
        // both read map.
        map = customMapFragment
        presenter.mapReady()
    }

    override fun drawGeofence(geofence: Geofence)
    {
        val latlng = LatLng(geofence.lat, geofence.lng)
        // A position of exactly 0.0, 0.0 counts as unset, so the camera goes to the device
        // location instead; the circle is still centred at 0.0, 0.0.
        if (latlng.latitude == 0.0 && latlng.longitude == 0.0)
        {
            map.zoomToCurrentLocation()
        }
        else
        {
            map.moveCamera(latlng.latitude, latlng.longitude, 15f)
        }
        // Kept so that getCurrentLatLngAndRadius and a later search both see the circle currently
        // shown.
        circle = CircleOptions().center(latlng).radius(geofence.radius).also { map.showCircle(it) }
    }

    override fun showEditMode(name: String)
    {
        this.name = name
        reloadToolbar()
        // Edit mode leaves the field's current text alone and only makes it editable.
        this.geofenceName.isFocusable = true
    }
    override fun showNormalMode(name: String)
    {
        this.name = name
        reloadToolbar()
        this.geofenceName.setText(name)
        this.geofenceName.isFocusable = false
    }
    override fun showCreateMode()
    {
        this.name = getString(R.string.menu_geofences)
        reloadToolbar()
        this.geofenceName.setHint(R.string.menu_geofences)
        this.geofenceName.isFocusable = true
    }

    override fun getCurrentLatLngAndRadius(): Triple<Double, Double, Double>
    {
        // Throws if no circle has been set yet, so callers need drawGeofence or a search result to
        // have run first.
        return Triple(
                this.circle!!.center!!.latitude,
                this.circle!!.center!!.longitude,
                this.circle!!.radius
        )
    }

    override fun getName(): String
    {
        // May be empty in create mode, where only a hint is set.
        return this.geofenceName.text.toString()
    }

    override fun showCreateError()
    {
        DropdownToast.show(2, getString(R.string.menu_geofences))
    }
    override fun showNameNeeded()
    {
        DropdownToast.show(2, getString(R.string.menu_geofences))
    }

    override fun close()
    {
        // Tells the starting activity the geofence was handled before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
