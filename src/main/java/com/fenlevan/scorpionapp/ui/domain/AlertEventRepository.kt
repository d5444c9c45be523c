package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.AlertEventsLocalDataSource
import com.fenlevan.scorpionapp.data.models.AlertEvent
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector

object AlertEventRepository {

    /**
     * A valid cache answers at once. A fetched list is cached and its unread count broadcast before
     * success runs.
     */
    fun getAlertEvents(success: (List<AlertEvent>) -> Unit, error: ((APIError) -> Unit)?) {
        if (AlertEventsLocalDataSource.isCached(Injector.instance.settings)) {
            success(AlertEventsLocalDataSource.list)
            return
        }

        Injector.instance.apiManager.request(true, APIRequestMethod.GET, "v1/alert-events",
            mapOf("limit" to 100.toString()),
            { response ->
                val alertEvents = response.data?.valueOf<List<AlertEvent>>("alert_events") ?: listOf()
                AlertEventsLocalDataSource.setObject(alertEvents, Injector.instance.settings)
                App.instance.sendBroadcast("broadcast_notifications", "unread" to alertEvents.filter { !it.markRead }.size.toString())
                success(alertEvents)
            },
            error)
    }

    /**
     * Marks one alert event read on the server, then in the cached list, and broadcasts the new
     * unread count before success runs with that list.
     */
    fun markAsRead(alertEvent: AlertEvent, success: (List<AlertEvent>) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.instance.apiManager.request(true, APIRequestMethod.PUT, "v1/alert-events/${alertEvent.id}/mark-read",
            jsonOf("mark_read" to true),
            {
                alertEvent.markRead = true
                val alertEvents = AlertEventsLocalDataSource.list.map { if (it.id == alertEvent.id) alertEvent else it }
                AlertEventsLocalDataSource.setObject(alertEvents, Injector.instance.settings)
                App.instance.sendBroadcast("broadcast_notifications", "unread" to alertEvents.filter { !it.markRead }.size.toString())
                success(alertEvents)
            },
            error)
    }

    /**
     * Answers an alert raised by a push notification: confirmed true when the user confirms it.
     */
    fun acknowledge(alertId: Int, confirmed: Boolean) {
        Injector.instance.apiManager.request(true, APIRequestMethod.PUT, "v1/alert-events/$alertId/acknowledge",
            jsonOf("confirmed" to confirmed),
            { },
            null)
    }
}
