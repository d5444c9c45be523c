/*
 * Contract for the notifications list: the presenter loads alert events when the view resumes and
 * marks single events as read, and the view shows lists and is told when nothing is unread.
 */
package com.fenlevan.scorpionapp.ui.notifications.notifications

import com.fenlevan.scorpionapp.data.models.AlertEvent

interface NotificationsContract {

    interface View {
        fun showAlertEvents(alertEvents: List<AlertEvent>)
        fun setNotificationsToZero()
    }

    interface Presenter {
        fun onViewResumed()
        fun markAsRead(alertEvent: AlertEvent)
    }
}
