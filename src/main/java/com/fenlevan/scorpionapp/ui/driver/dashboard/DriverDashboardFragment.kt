/*
 * Shows a driver's dashboard, with a score and journey summary at the top and a bottom sheet
 * listing journeys. The fragment builds a DriverDashboardPresenter on itself and forwards taps to
 * it. The presenter calls back through the View contract methods to fill in data, show or hide
 * loading, and open other screens. Privacy mode is switched on through DriverPrivacyActivity
 * started for a result, and switched off through a confirmation dialog. The view methods look up
 * their widgets with requireView, so they must only be called while the fragment's view exists.
 */
package com.fenlevan.scorpionapp.ui.driver.dashboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.driver.DriverJourneyViewHolder
import com.fenlevan.scorpionapp.ui.driver.privacy.DriverPrivacyActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsData
import com.fenlevan.scorpionapp.ui.util.extensions.ScoreableButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.vehicles.vehicle.VehicleActivity
import com.melratec.utils.getActionBarHeight
import com.melratec.utils.getColor
import com.melratec.utils.getScreenHeight
import com.melratec.utils.setOnViewDrawnListener
import com.melratec.utils.setVisible
import com.melratec.utils.toPx
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

import org.jetbrains.anko.internals.AnkoInternals

class DriverDashboardFragment : BaseDrawerFragment(), DriverDashboardContract.View {

    /**
     * Request code shared by showPrivacyModeEnablePopUp and onActivityResult, so that the result
     * can be matched to the privacy screen.
     */
    private var PRIVACY_MODE_RESULT = 0
    private lateinit var loading: LoadingView
    private lateinit var presenter: DriverDashboardContract.Presenter
    private lateinit var behavior: BottomSheetBehavior<*>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater.inflate(R.layout.driver_dashboard, container, false)
    }

    override fun toolbar() =
            CustomToolbar(activity as AppCompatActivity, getString(R.string.driver_behaviour_driver_details_title))

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the soft keyboard hidden whenever this window gains focus.
        activity!!.apply {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }

        loading = LoadingView(activity!!)

        // The presenter must exist before the listeners below are set, because their lambdas call
        // it.
        presenter = DriverDashboardPresenter(this)

        behavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheet)!!)

        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)!!.apply {

            // Each row is bound by DriverJourneyViewHolder. Tapping a row hands its Journey to
            // presenter.journeyPressed, which can lead back to openJourneyDetails.
            setAdapter(R.layout.driver_journey_list_item, { itemView -> DriverJourneyViewHolder(itemView) }) { journey: Journey -> presenter.journeyPressed(journey) }

            // Rows alternate between the dark cell colour and white.
            setAlternateBackground(Pair(R.color.cell_dark_background.getColor(), R.color.md_white_1000.getColor()))
        }

        requireView().findViewById<LinearLayout>(R.id.vehicleLocation)!!.setOnClickListener {
            // If getMenu() returns null, the tap does nothing.
            getMenu()?.openVehicleLocation()
        }

        requireView().findViewById<LinearLayout>(R.id.privacyMode)!!.setOnClickListener {
            presenter.privacyModePressed()
        }

        // Size the bottom sheet once the layout has been measured
        view.setOnViewDrawnListener {
            // The collapsed sheet fills the space below the top container, less a 40.toPx() gap
            // and the action bar. For example, with a screen of 1920, a container of 900, a gap of
            // 120 and an action bar of 168, peekHeight is 900 and peek is 732.
            val screenHeight = getScreenHeight(activity!!)
            val topContainerHeight = requireView().findViewById<LinearLayout>(R.id.topContainer)?.height!!
            val peekHeight = screenHeight - topContainerHeight - (40.toPx())
            val peek = peekHeight - getActionBarHeight(activity!!)

            // With the same numbers, the expanded sheet is 1920 − 168 = 1752 tall, which fills the
            // whole screen below the action bar.
            val contentHeight = getScreenHeight(activity!!) - getActionBarHeight(activity!!)

            behavior.peekHeight = peek
            requireView().findViewById<LinearLayout>(R.id.bottomSheet)!!.apply {
                layoutParams.height = contentHeight
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or one with another request code, leaves privacy mode as it is.
        if(requestCode == PRIVACY_MODE_RESULT && resultCode == Activity.RESULT_OK){
            presenter.updatePrivacyMode(true)
        }
    }

    override fun showJourneys(journeys: List<Journey>) {
        // The list is still passed to the recycler when it is empty, so any old rows are cleared
        // while the placeholder shows.
        requireView().findViewById<RelativeLayout>(R.id.noJourneysText)!!.setVisible(journeys.isEmpty())

        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)!!.setItems(journeys)
    }

    override fun set(score: Int, journeyCount: String, journeyDuration: String) {
        // A missing score view is skipped, but a missing text view throws because of the !!
        // operator.
        requireView().findViewById<ScoreableButton>(R.id.score)?.setScore(score)
        requireView().findViewById<TextView>(R.id.journeyCount)!!.text = journeyCount
        requireView().findViewById<TextView>(R.id.journeyDuration)!!.text = journeyDuration
    }

    override fun set(registration: String) {
        requireView().findViewById<TextView>(R.id.assignedVehicle)!!.text = registration
    }

    override fun openVehicleScreen(vehicle: Vehicle) {
        activity?.let {
            // VehicleActivity receives the vehicle's id under the "vehicleId" extra key.
            AnkoInternals.internalStartActivity(it, VehicleActivity::class.java, arrayOf("vehicleId" to vehicle.id))
        }
    }

    override fun openJourneyDetails(journey: JourneyDetailsData) {
        activity?.let {
            // JourneyDetailsData must be a type that Anko can place in an Intent extra, or
            // starting the activity throws.
            AnkoInternals.internalStartActivity(it, JourneyDetailsActivity::class.java, arrayOf("journey" to journey))
        }
    }

    override fun showLoading() {
        loading.setVisible(true)
    }

    override fun hideLoading() {
        loading.setVisible(false)
    }

    override fun showGenericError() {
        // Does nothing once the fragment is detached and has no context.
        context?.let { DropdownToast.show(2, R.string.login_error_generic) }
    }

    override fun setPrivacyModeOn() {
        // When context is null the fragment is detached, so the icon is left unchanged.
        context?.let {
            requireView().findViewById<ImageView>(R.id.privacyModeIcon)!!.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.driver_privacy_enabled))
        }
    }

    override fun setPrivacyModeOff() {
        context?.let {
            requireView().findViewById<ImageView>(R.id.privacyModeIcon)!!.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.driver_privacy_unlocked))
        }
    }

    override fun showPrivacyModeEnablePopUp() {
        activity?.let {
            startActivityForResult(AnkoInternals.createIntent(it, DriverPrivacyActivity::class.java, emptyArray()), PRIVACY_MODE_RESULT)
        }
    }

    override fun showPrivacyModeDisablePopUp() {
        // The positive button tells the presenter to turn privacy mode off. Cancel only closes the
        // dialog.
        AlertDialog.Builder(activity!!).apply {
            setNegativeButton(android.R.string.cancel, null)
            setPositiveButton(R.string.driver_privacy_disable_popup_disable) { _, _ ->
                presenter.updatePrivacyMode(false)
            }
            setTitle(R.string.driver_privacy_disable_popup_disable)
            setMessage(R.string.driver_privacy_disable_popup_title)
            show()
        }
    }

}
