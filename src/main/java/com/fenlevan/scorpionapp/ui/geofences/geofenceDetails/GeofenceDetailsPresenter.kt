package com.fenlevan.scorpionapp.ui.geofences.geofenceDetails

import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.ui.domain.GeofenceRepository

/**
 * Shows the geofence passed as JSON, or, with none, creates a new one from the circle on the map.
 */
class GeofenceDetailsPresenter(
        private val view: GeofenceDetailsContract.View,
        geofenceString: String?
) : GeofenceDetailsContract.Presenter {

    private val geofence: Geofence? = geofenceString?.let { Geofence(jsonOf(it)) }

    override fun isDetailsMode() = geofence != null

    override fun mapReady() {
        if (geofence != null) {
            view.showNormalMode(geofence.name ?: "")
            view.drawGeofence(geofence)
        } else {
            view.showCreateMode()
            // A new geofence starts unplaced: (0, 0) shows the current location.
            view.drawGeofence(Geofence(jsonOf("id" to 0, "lat" to 0.0, "lng" to 0.0, "radius" to DEFAULT_RADIUS)))
        }
    }

    override fun optionPressed() {
        val name = view.getName()
        if (name.isBlank()) {
            view.showNameNeeded()
            return
        }
        val (lat, lng, radius) = view.getCurrentLatLngAndRadius()
        GeofenceRepository.createGeofence(lat, lng, radius, name, { view.close() }, { view.showCreateError() })
    }

    companion object {
        const val DEFAULT_RADIUS = 500.0
    }
}
