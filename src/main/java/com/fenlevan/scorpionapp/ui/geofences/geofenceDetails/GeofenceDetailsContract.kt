package com.fenlevan.scorpionapp.ui.geofences.geofenceDetails

import com.fenlevan.scorpionapp.data.models.Geofence

interface GeofenceDetailsContract {

    interface Presenter {
        /**
         * True when an existing geofence is shown; false while a new one is being created.
         */
        fun isDetailsMode(): Boolean
        fun optionPressed()
        fun mapReady()
    }

    interface View {
        fun drawGeofence(geofence: Geofence)
        fun showEditMode(name: String)
        fun showNormalMode(name: String)
        fun showCreateMode()
        /**
         * Latitude, longitude and radius in metres of the circle drawn on the map.
         */
        fun getCurrentLatLngAndRadius(): Triple<Double, Double, Double>
        fun getName(): String
        fun showCreateError()
        fun showNameNeeded()
        fun close()
    }
}
