package com.fenlevan.scorpionapp.ui.journeys.daterange

import com.melratec.utils.endOfDay
import com.melratec.utils.startOfDay

class DateRangePresenter(private val view: DateRangeContract.View) : DateRangeContract.Presenter {

    /**
     * Returns the start of the first selected day and the end of the last one, in milliseconds.
     * Nothing happens while no day is selected.
     */
    override fun saveRange() {
        val dates = view.getSelectedDates().map { it.date }.sorted()
        if (dates.isEmpty()) return

        view.close(dates.first().startOfDay.time, dates.last().endOfDay.time)
    }
}
