/*
 * Loads geofences and alerts from the repositories and hands them to the view sorted by name, case
 * ignored; deleting an alert reloads the alert list once the repository calls back.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofences

import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.domain.AlertRepository
import com.fenlevan.scorpionapp.ui.domain.GeofenceRepository

class GeofencesPresenter(
        private val view: GeofencesContract.View
) : GeofencesContract.Presenter {

    /**
     * Both loads start in the constructor, so the view must accept set calls as soon as the
     * presenter exists.
     */
    init {
        refreshGeofences()
        refreshAlerts()
    }

    override fun refreshGeofences() {
        // Names are compared upper-cased, so the order ignores case. A geofence with a null name
        // comes first.
        GeofenceRepository.getGeofences({ geofences ->
            view.setGeofences(geofences.sortedBy { geofence ->
                geofence.name?.toUpperCase()
            })
        })
    }

    override fun refreshAlerts() {
        AlertRepository.getAlerts({ alerts ->
            view.setAlerts(alerts.sortedBy { alert ->
                alert.name!!.toUpperCase()
            })
        })
    }

    override fun deleteAlert(alert: Alert) {
        AlertRepository.deleteAlert(alert, { refreshAlerts() })
    }

}
