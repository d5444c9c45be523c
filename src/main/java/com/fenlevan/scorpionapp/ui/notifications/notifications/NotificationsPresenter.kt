/*
 * Loads alert events from the repository and keeps the last list it showed, so that a failed
 * mark-as-read can restore the view. Every successful load or mark passes through showAlertEvents,
 * which stores the list, shows it and, when no event is left unread, calls setNotificationsToZero.
 */
package com.fenlevan.scorpionapp.ui.notifications.notifications

import com.fenlevan.scorpionapp.data.models.AlertEvent
import com.fenlevan.scorpionapp.ui.domain.AlertEventRepository

class NotificationsPresenter(private val view: NotificationsContract.View) : NotificationsContract.Presenter {

    /**
     * Starts empty, so a mark-as-read failure before any load shows an empty list.
     */
    private var alertEvents: List<AlertEvent> = listOf()

    override fun onViewResumed() {
        AlertEventRepository.getAlertEvents({ showAlertEvents(it) }, null)
    }

    /**
     * On failure the list is shown again as it was, bringing back the swiped row.
     */
    override fun markAsRead(alertEvent: AlertEvent) {
        AlertEventRepository.markAsRead(alertEvent, { showAlertEvents(it) }, { view.showAlertEvents(alertEvents) })
    }

    private fun showAlertEvents(alertEvents: List<AlertEvent>) {
        this.alertEvents = alertEvents
        view.showAlertEvents(alertEvents)
        // An empty list also counts as all read, so it triggers setNotificationsToZero.
        if (alertEvents.none { !it.markRead }) view.setNotificationsToZero()
    }
}
