/*
 * Shows one vehicle's driver, registration, journey summary, score and a paged list of its
 * journeys. It passes every user action to DriverDetailsPresenter and draws whatever the presenter
 * sends back through the View methods. No data loads until the date filter picks a range after the
 * first draw. From there, picking a range, scrolling near the end or tapping the score each calls
 * the presenter. A tapped journey row is fetched by the presenter and then opened in
 * JourneyDetailsActivity.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import android.os.Bundle
import android.view.WindowManager
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getColor
import com.melratec.utils.setOnViewDrawnListener
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import kotlinx.android.synthetic.main.driver_details.*
import org.jetbrains.anko.startActivity

class DriverDetailsActivity : BaseActivity(), DriverDetailsContract.View {
    private lateinit var presenter: DriverDetailsContract.Presenter
    private lateinit var loading: LoadingView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_details)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        loading = LoadingView(this)

        // A missing extra gives 0, and the presenter then queries vehicle 0.
        val vehicleId = intent.getIntExtra("vehicleId", 0)
        // The presenter must exist before the adapter and listeners below, because their lambdas
        // call it.
        presenter = DriverDetailsPresenter(this, vehicleId)


        // Each row holder sends its show-journey tap to the presenter with that row's
        // BehaviourVehicleJourney.
        recyclerView.setAdapter(R.layout.driver_details_list_item) { view ->
            DriverDetailsViewHolder(view).apply {
                setOnShowJourneyPressed {
                    presenter.vehicleJourneyPressed(it)
                }
            }
        }
        // The pair is (dark cell background, white) for alternating rows.
        recyclerView.setAlternateBackground(R.color.cell_dark_background.getColor() to R.color.md_white_1000.getColor())
        // The presenter checks hasNext, so this can fire repeatedly at the list end without extra
        // requests.
        recyclerView.setOnScrollWillEndListener { presenter.loadVehicleJourneysNextPage() }


        dateFilter.setOnRangeSelected {
            presenter.rangeSelected(it)
        }


        score.setOnClickListener {
            presenter.scorePressed()
        }

        // The driver-name view shows only when the settings allow drivers to be shown.
        driverName.setVisible(Injector.getInstance().settings.getShowDrivers())

        // Selecting entry 1 fires setOnRangeSelected and so presenter.rangeSelected, which starts
        // the first load; doing it before drawing could miss the listener's effect on layout.
        rootView.setOnViewDrawnListener {
            dateFilter.select(1)
        }
    }

    override fun toolbar() = CustomToolbar(this, getString(R.string.driver_behaviour_driver_details_title), BackToolbarButton(this))

    /* Interface */
    override fun showMainInfo(driverName: String, registration: String, journeyCount: String, totalJourneyDuration: String, score: Int) {
        // The presenter sends "" for a null name, and that shows the unknown-driver text here.
        this.driverName.text = if (driverName.isEmpty()) {
            getString(R.string.journey_details_unknown_driver)
        } else {
            driverName
        }

        assignedVehicle.text = registration

        // For example, a count of "12" and a formatted duration show as "12 / " followed by the
        // duration.
        journeyCountDuration.text = "$journeyCount / $totalJourneyDuration"

        overallScore.setScore(score)
    }

    override fun showVehicleJourneys(journeys: List<BehaviourVehicleJourney>) {
        // Replaces the list, used for a fresh range or order.
        recyclerView.setItems(journeys)
    }

    override fun addVehicleJourneys(journeys: List<BehaviourVehicleJourney>) {
        // Appends the next page to the rows already shown.
        recyclerView.addItems(journeys)
    }

    override fun showLoading() {
        loading.setVisible(true)
    }

    override fun hideLoading() {
        loading.setVisible(false)
    }

    override fun showErrorRetrievingVehicleScore() {
        DropdownToast.show(2, R.string.login_error_generic)
    }

    override fun showGenericError() {
        // Uses the same toast and text as the score error.
        DropdownToast.show(2, R.string.login_error_generic)
    }

    override fun openJourneyDetails(journey: JourneyDetailsData) {
        startActivity<JourneyDetailsActivity>("journey" to journey)
    }
}
