/*
 * Drives a driver's journeys screen: a month calendar that marks days with journeys, a bottom
 * sheet that lists journeys, and a button that opens a date-range picker. Calendar taps, month
 * changes, list presses, scrolling near the list end and the range button are all passed to a
 * presenter. The presenter calls back into the view methods to fill the list, refresh the
 * calendar, show loading or errors, and navigate. The presenter is created in onViewCreated before
 * any listener is registered, because the decorator and every listener read it.
 */
package com.fenlevan.scorpionapp.ui.driver.journeys

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.journeys.JourneysViewHolder
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.fenlevan.scorpionapp.ui.util.extensions.alignTitleLeft
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import com.melratec.utils.getActionBarHeight
import com.melratec.utils.getScreenHeight
import com.melratec.utils.setOnViewDrawnListener
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

import java.util.Date

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

class DriverJourneysFragment : BaseDrawerFragment(), DriverJourneysContract.View {

    companion object {
        /**
         * Matched in onActivityResult to recognise the result coming back from DateRangeActivity.
         */
        private const val REQUEST_CODE_SELECT_RANGE = 1
    }

    /**
     * These three are set only in onViewCreated, so touching them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: DriverJourneysContract.Presenter
    private lateinit var behavior: BottomSheetBehavior<*>
    private lateinit var loading: LoadingView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.driver_journey, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hostActivity = activity!!
        loading = LoadingView(hostActivity)
        presenter = DriverJourneysPresenter(this)
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).setLeftArrowMask(null)
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).setRightArrowMask(null)
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).setTileWidthDp(40)
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).alignTitleLeft()
        // The decorator gives the bg_calendar_day background to each day for which the presenter
        // reports journeys. It is re-evaluated when the calendar redraws or when refreshCalendar
        // invalidates decorators.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).addDecorator(object : DayViewDecorator {

            override fun decorate(view: DayViewFacade) {
                val hostActivity = this@DriverJourneysFragment.activity!!
                view.setBackgroundDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.bg_calendar_day)!!)
            }

            override fun shouldDecorate(day: CalendarDay): Boolean {
                return presenter.dayHasJourneys(day.date)
            }
        })
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).setOnDateChangedListener(object : OnDateSelectedListener {

            override fun onDateSelected(view: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
                // Passes a plain Date, so the presenter works without the calendar library's
                // types.
                presenter.dateSelected(date.date)
            }
        })
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).setOnMonthChangedListener(object : OnMonthChangedListener {

            override fun onMonthChanged(view: MaterialCalendarView, day: CalendarDay) {
                presenter.changedMonth(day.month, day.year)
            }
        })
        // The header click below toggles this sheet between collapsed and expanded.
        behavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheet))
        requireView().findViewById<LinearLayout>(R.id.journeysHeader).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                this@DriverJourneysFragment.toggleJourneys()
            }
        })
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(
            R.layout.journey_list_item,
            { itemView -> JourneysViewHolder(itemView) },
            { journey -> presenter.journeyPressed(journey) }
        )
        // Used for paging: the presenter fetches the next page, and the new rows arrive through
        // addJourneys, which appends rather than replaces.
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setOnScrollWillEndListener { presenter.loadJourneysNextPage() }
        requireView().findViewById<Button>(R.id.selectRangeButton).setOnClickListener { presenter.selectRangePressed() }
        // Heights are computed only after the view is drawn, because topContainer.height is 0
        // before layout. Example: screen 1920, top container 800, action bar 168 gives a peek of
        // 952 and a layout height of 1752, so the sheet height is set to 1662.
        view.setOnViewDrawnListener {
            val activity = this.activity!!
            val screenHeight = activity.getScreenHeight()
            val topContainer = requireView().findViewById<RelativeLayout>(R.id.topContainer)
            val peekHeight = screenHeight - topContainer.height - activity.getActionBarHeight()
            val layoutHeight = screenHeight - activity.getActionBarHeight()
            behavior.peekHeight = peekHeight
            // The sheet is set 90 pixels shorter than the space below the action bar. Layout
            // params take pixels.
            requireView().findViewById<LinearLayout>(R.id.bottomSheet).layoutParams.height = layoutHeight - 90
        }
    }

    override fun reloadView() {
        super.reloadView()
        // Each reload resets the calendar selection to today.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).setSelectedDate(Date())
    }

    override fun toolbar(): CustomToolbar {
        val activity = activity as AppCompatActivity
        val string = getString(R.string.journeys_title)
        return CustomToolbar(activity, string)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked. With no data Intent, both arguments are null. A missing
        // extra yields 0.
        if (requestCode == REQUEST_CODE_SELECT_RANGE) {
            presenter.rangeSelected(
                data?.getLongExtra("start", 0),
                data?.getLongExtra("end", 0)
            )
        }
    }

    private fun toggleJourneys() {
        // Any state other than collapsed, including dragging or settling, leads to collapsing.
        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun showJourneys(journeys: List<Journey>) {

        // The safe calls make these view methods do nothing when the fragment has no view. An
        // empty list shows the no-journeys text and replaces the list contents with nothing.
        view?.findViewById<RelativeLayout>(R.id.noJourneysText)?.setVisible(journeys.isEmpty())
        view?.findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)?.setItems(journeys)
    }

    override fun addJourneys(journeys: List<Journey>) {
        // Adds to the rows already shown, unlike setItems in showJourneys, which replaces them.
        view?.findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)?.addItems(journeys)
    }

    override fun refreshCalendar() {
        // Makes shouldDecorate run again, so day marks follow the presenter's current data.
        view?.findViewById<MaterialCalendarView>(R.id.calendarView)?.invalidateDecorators()
    }

    override fun showLoading() {
        loading.setVisible(true)
    }

    override fun hideLoading() {
        loading.setVisible(false)
    }

    override fun selectDate(date: Date) {
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.setSelectedDate(date)
    }

    override fun openJourneyDetails(journey: JourneyDetailsData) {
        // The details screen receives the journey under the "journey" extra key. Nothing happens
        // if the fragment has no activity.
        activity?.startActivity<JourneyDetailsActivity>(
            "journey" to journey
        )
    }

    override fun showErrorRetrievingJourney() {
        DropdownToast.show(2, R.string.journeys_error)
    }

    override fun openSelectRange() {
        // The picker is started from the fragment, not the activity, so its result comes back to
        // this fragment's onActivityResult with REQUEST_CODE_SELECT_RANGE.
        startActivityForResult(
            AnkoInternals.createIntent(activity!!, DateRangeActivity::class.java, emptyArray<Pair<String, Any?>>()),
            REQUEST_CODE_SELECT_RANGE
        )
    }

    override fun selectRange(first: Date, last: Date) {
        // Both Dates are converted with CalendarDay.from before the range is selected on the
        // calendar.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)?.selectRange(CalendarDay.from(first), CalendarDay.from(last))
    }
}
