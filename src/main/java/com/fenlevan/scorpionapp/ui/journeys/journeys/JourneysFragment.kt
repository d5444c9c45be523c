/*
 * Shows the journeys screen: a list of journeys, a vehicle filter button, a date range filter and
 * a toolbar button that opens the driver behaviour screen. User input goes to a JourneysPresenter
 * built in onViewCreated. The presenter answers through the View methods here to fill the list,
 * toggle loading indicators, show errors and open other screens. When the list reports that
 * scrolling will reach its end, the fragment asks the presenter for the next page, which arrives
 * through addJourneys rather than showJourneys.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeys

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour.DriverBehaviourActivity
import com.fenlevan.scorpionapp.ui.journeys.DateRangeFilterView
import com.fenlevan.scorpionapp.ui.journeys.JourneysViewHolder
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.ToolbarButton
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.setVisible
import com.melratec.utils.tint
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

import org.jetbrains.anko.internals.AnkoInternals

@Suppress("DEPRECATION")
class JourneysFragment : BaseDrawerFragment(), JourneysContract.View {

    /**
     * Created in onViewCreated, so a full-screen showLoading before then does nothing.
     */
    private var loadingView: LoadingView? = null

    private lateinit var presenter: JourneysContract.Presenter

    companion object {
        private const val REQUEST_CODE_SELECT_RANGE = 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.journey, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingView = LoadingView(requireActivity())
        // The presenter gets this fragment as its view, so it is created only once the view
        // exists. The listeners below reach it through the lateinit field.
        presenter = JourneysPresenter(this)

        // Rows are built with JourneysViewHolder, and a tapped journey is handed straight to the
        // presenter.
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            .setAdapter(R.layout.journey_list_item,
                { JourneysViewHolder(it) },
                { presenter.journeyPressed(it) })
        // Rows alternate between the two colours in the pair.
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            .setAlternateBackground(Pair(R.color.background_activity.getColor(), R.color.md_white_1000.getColor()))
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            .setOnScrollWillEndListener { presenter.loadJourneysNextPage() }
        requireView().findViewById<SelectVehicleButton>(R.id.filter)
            .setOnVehicleSelectedListener { presenter.filterSelected(it) }
        requireView().findViewById<DateRangeFilterView>(R.id.dateFilter)
            .setOnRangeSelected { presenter.rangeSelected(it) }
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(
            activity as AppCompatActivity,
            super.title,
            null,
            object : ToolbarButton {

                // The icon is tinted with the toolbar icon colour each time it is requested.
                override fun getDrawable(): Drawable = R.drawable.driver_behaviour_icon.getDrawable().tint(R.color.theme_topbar_icon.getColor())

                override val tag = "driver behaviour"

                override fun getSize(toolbarHeight: Int): Size {
                    return Size(0, 0)
                }

                override fun onToolBarButtonClicked() {
                    activity?.let {
                        // Opened with no extras. Nothing happens once the fragment has no
                        // activity.
                        AnkoInternals.internalStartActivity(it, DriverBehaviourActivity::class.java, arrayOf<Pair<String, Any?>>())
                    }
                }

                override fun onDestroy() {
                }
            })
    }

    override fun showJourneys(journeys: List<Journey>) {
        // The empty-state text is visible only for an empty list. Nothing is shown if this runs
        // after the view is destroyed.
        view?.findViewById<RelativeLayout>(R.id.noJourneysText)?.setVisible(journeys.isEmpty())
        view?.findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            ?.setItems(journeys)
    }

    override fun addJourneys(journeys: List<Journey>) {
        view?.findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            ?.addItems(journeys)
    }

    /**
     * A full-screen request uses the LoadingView, and any other request uses the inline progress
     * bar. The inline branch calls requireView, which throws if the view is gone.
     */
    override fun showLoading(fullScreen: Boolean) {
        if (fullScreen)
            loadingView?.show()
        else
            requireView().findViewById<ProgressBar>(R.id.loading)?.setVisible(true)
    }

    /**
     * Hides both indicators, so it undoes either kind of showLoading. Once the view is destroyed,
     * only the LoadingView part has any effect.
     */
    override fun hideLoading() {
        view?.findViewById<ProgressBar>(R.id.loading)?.setVisible(false)
        loadingView?.hide()
    }

    override fun openJourneyDetails(journey: JourneyDetailsData) {
        activity?.let {
            // The JourneyDetailsData is passed under the extra key "journey".
            AnkoInternals.internalStartActivity(it, JourneyDetailsActivity::class.java, arrayOf<Pair<String, Any?>>(Pair("journey", journey)))
        }
    }

    override fun showErrorRetrievingJourney() {
        DropdownToast.show(2, R.string.journeys_error)
    }

    override fun openSelectRange() {
        // Started for a result under REQUEST_CODE_SELECT_RANGE so the returned range can be told
        // apart from other results. activity!! throws if the fragment is detached.
        startActivityForResult(
            AnkoInternals.createIntent(activity!!, DateRangeActivity::class.java, arrayOf<Pair<String, Any?>>()),
            REQUEST_CODE_SELECT_RANGE
        )
    }

}
