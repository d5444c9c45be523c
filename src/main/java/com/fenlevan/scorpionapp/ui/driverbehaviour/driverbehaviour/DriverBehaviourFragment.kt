/*
 * Shows a paged list of vehicle behaviour scores with a date range filter and leaves the logic to
 * a presenter. onViewCreated creates the presenter and wires list scrolling, the date filter and
 * score taps to it. The presenter then calls back through the View methods to replace or extend
 * the list, toggle loading and show errors.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.fenlevan.recyklerview.ExpandableGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.journeys.DateRangeFilterView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getColor
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

class DriverBehaviourFragment : BaseDrawerFragment(), DriverBehaviourContract.View {

    private lateinit var loading: LoadingView
    private lateinit var presenter: DriverBehaviourContract.Presenter

    companion object {

        /**
         * Public constant, reachable without an instance as
         * DriverBehaviourFragment.INTENT_VEHICLE_ID_KEY.
         */
        const val INTENT_VEHICLE_ID_KEY = "vehicleId"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.driver_behaviour, container, false)
    }

    override fun toolbar(): CustomToolbar {
        // Builds a new toolbar on each call, titled with the driver-behaviour string and carrying
        // a back button. The activity must be attached and be an AppCompatActivity for the casts.
        return CustomToolbar(
            activity as AppCompatActivity,
            R.string.menu_driver_behaviour.getText(), BackToolbarButton(activity as AppCompatActivity)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        loading = LoadingView(activity!!)

        // Created before any listener below, since each listener calls into it.
        presenter = DriverBehaviourPresenter(this)

        // Each row is inflated from the list item layout and bound by a DriverBehaviourViewHolder.
        requireView().findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)
            .setAdapter(R.layout.driver_behaviour_list_item) { DriverBehaviourViewHolder(it) }
        requireView().findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)
            .setAlternateBackground(
                Pair(
                    R.color.cell_dark_background.getColor(),
                    R.color.md_white_1000.getColor()
                )
            )
        // Reaching the end of the list asks the presenter for the next page, which arrives through
        // addVehicleScores.
        requireView().findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)
            .setOnScrollWillEndListener { presenter.loadVehicleScoresNextPage() }
        requireView().findViewById<DateRangeFilterView>(R.id.dateFilter).setOnRangeSelected {
            presenter.rangeSelected(
                it
            )
        }
        // Preselects range 1 after the listener is set, so the presenter is ready to receive the
        // selection.
        requireView().findViewById<DateRangeFilterView>(R.id.dateFilter).select(1)
        requireView().findViewById<LinearLayout>(R.id.score).setOnClickListener {
            presenter.scorePressed()
        }
    }

    override fun showVehicleScores(scores: List<BehaviourVehicleScore>) {
        // Replaces the whole list, unlike addVehicleScores, which appends a page.
        requireView().findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)
            ?.setItems(
                scores
            )
    }

    override fun addVehicleScores(scores: List<BehaviourVehicleScore>) {
        requireView().findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)?.addItems(
            scores
        )
    }

    override fun showLoading() {
        loading.setVisible(true)
    }

    override fun hideLoading() {
        loading.setVisible(false)
    }

    override fun showErrorRetrievingVehicleScore() {
        // Shows the same toast as showGenericError.
        DropdownToast.show(2, R.string.login_error_generic)
    }

    override fun showGenericError() {
        DropdownToast.show(2, R.string.login_error_generic)
    }
}
