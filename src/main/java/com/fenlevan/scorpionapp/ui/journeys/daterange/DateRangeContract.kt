/*
 * Contract between the date-range screen and its presenter: the presenter reads the view's
 * selected days and passes a start and end back through close.
 */
package com.fenlevan.scorpionapp.ui.journeys.daterange

import com.prolificinteractive.materialcalendarview.CalendarDay

interface DateRangeContract {

    interface Presenter {
        fun saveRange()
    }

    interface View {
        fun getSelectedDates(): List<CalendarDay>

        /**
         * Start and end are milliseconds.
         */
        fun close(start: Long?, end: Long?)
    }
}
