/*
 * The view lists geofences and alerts and reports whether the geofences tab is active. The
 * presenter reloads either list and deletes alerts.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofences

import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.models.Geofence

interface GeofencesContract {

    interface Presenter {
        fun refreshGeofences()
        fun refreshAlerts()
        fun deleteAlert(alert: Alert)
    }

    interface View {
        fun setGeofences(geofences: List<Geofence>)
        fun setAlerts(alerts: List<Alert>)
        fun isGeofencesTabActive(): Boolean
    }
}
