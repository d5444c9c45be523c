/*
 * Lets the user pick a date range on a calendar and hands it back to the calling screen as an
 * activity result. The calendar runs in range mode without arrow images and uses 30 dp tiles. A
 * decorator puts a dot on today's tile. Both selection listeners re-run the decorators, so the dot
 * comes and goes as the selection changes. Tapping save hands off to the presenter, and the
 * presenter gets this view at creation. `getSelectedDates` exposes the calendar's current
 * selection through the contract, and `close` ends the screen with the result.
 */
package com.fenlevan.scorpionapp.ui.journeys.daterange

import android.app.Activity
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.melratec.utils.createIntent
import com.melratec.utils.sameDay

import java.util.Date

import kotlinx.android.synthetic.main.journey_date_range.*

import org.jetbrains.anko.internals.AnkoInternals

class DateRangeActivity : BaseActivity(), DateRangeContract.View {
    private lateinit var presenter: DateRangeContract.Presenter

    override fun toolbar(): CustomToolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.journey_date_range)
        // Must be assigned before the save listener can fire, because reading a lateinit presenter
        // earlier would throw.
        presenter = DateRangePresenter(this)

        calendarView.selectionMode = MaterialCalendarView.SELECTION_MODE_RANGE
        calendarView.setLeftArrowMask(null)
        calendarView.setRightArrowMask(null)
        calendarView.setTileHeightDp(30)
        calendarView.setTileWidthDp(30)

        // Captured once, so if the screen stays open past midnight the dot remains on the earlier
        // day.
        val today = Date()
        // Marks today with a dot unless it is part of the selection
        calendarView.addDecorator(object : DayViewDecorator {
            override fun shouldDecorate(day: CalendarDay): Boolean {
                val date = day.date
                // Checked per tile, so once today falls inside the selection it loses the dot and
                // shows only the selection style.
                return date.sameDay(today) && !calendarView.selectedDates.contains(day)
            }

            override fun decorate(view: DayViewFacade) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(this@DateRangeActivity, R.drawable.bg_calendar_dot)!!)
            }
        })

        // Decorators are only re-evaluated on invalidation, so without these calls today's dot
        // would keep its state from before the selection changed.
        calendarView.setOnRangeSelectedListener { widget, dates ->
            calendarView.invalidateDecorators()
        }

        calendarView.setOnDateChangedListener { widget, date, selected ->
            calendarView.invalidateDecorators()
        }

        save.setOnClickListener {
            presenter.saveRange()
        }
    }

    override fun getSelectedDates(): List<CalendarDay> {
        return calendarView.selectedDates
    }

    /**
     * Either value may be null; both go into the result under the keys "start" and "end", which
     * the caller must read by the same names.
     */
    override fun close(start: Long?, end: Long?) {
        setResult(Activity.RESULT_OK, createIntent(null,
                "start" to start,
                "end" to end
        ))
        finish()
    }
}
