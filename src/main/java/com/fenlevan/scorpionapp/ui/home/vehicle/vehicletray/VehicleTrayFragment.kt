/*
 * Hosts a collapsible tray that shows a vehicle's header above a three-column grid of menu
 * options. Setting vehicle refreshes the header, rebuilds the options from VehicleMenuOptions and
 * fades the tray in, while hide collapses the tray and fades it out. Tapping an option label opens
 * the matching dialog or activity, and EWM and modes check the subscription first. The arrow and
 * the header toggle the options container between open and closed.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSubscriptionValid
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.EWMDialog
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.GSenseDialog
import com.fenlevan.scorpionapp.ui.payments.SubscriptionsActivity
import com.fenlevan.scorpionapp.ui.vehicle.details.VehicleDetailsActivity
import com.fenlevan.scorpionapp.ui.vehicle.modes.VehicleModesActivity
import com.melratec.utils.fadeIn
import com.melratec.utils.fadeOut
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import kotlinx.android.synthetic.main.vehicle_tray.*
import org.jetbrains.anko.internals.AnkoInternals

class VehicleTrayFragment : Fragment() {
    /**
     * Tracks whether the options are shown. showOptions sets it and hide reads it, while the tap
     * handlers check optionsContainer.isCollapsed() instead.
     */
    private var collapsed = true

    private lateinit var vehicleValue: Vehicle
    var vehicle: Vehicle
    get() = vehicleValue
    set(value) {
        vehicleValue = value
        // Before the layout exists, header is null, so the value is only stored and the tray is
        // not refreshed. Nothing in onViewCreated applies it later, so vehicle must be set after
        // the view is created.
        if (header == null) {
            return
        }
        // The header's callback assigns through this setter, so an update from the header reruns
        // the whole refresh.
        header.setVehicle(vehicleValue, {
            vehicle = it
        })
        optionsAdapter.set(VehicleMenuOptions.list(vehicle))
        alertContainer.setVisible(vehicle.isInAlertMode())

        fadeIn()
    }

    /**
     * Options are told apart by comparing the label with the same resource strings that
     * VehicleMenuOptions maps through getText, so both sides must produce identical text. A label
     * that matches nothing does nothing.
     */
    private val optionsAdapter = VehicleOptionsAdapter { option ->
        if(option == getText(R.string.vehicle_details_g_sense)) {
            GSenseDialog(vehicle)
        }
        else if (option == getText(R.string.vehicle_details_ewm)) {
            if(vehicle.isSubscriptionValid())
                EWMDialog(vehicle)
            else
                Toast.makeText(activity, R.string.error_subscription_expired, Toast.LENGTH_SHORT)
                    .show()

        } else if (option == getText(R.string.vehicle_details_subscription)) {
            // activity?.let skips the launch when the fragment is not attached to an activity.
            activity?.let {
                AnkoInternals.internalStartActivity(it, SubscriptionsActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        } else if (option == getText(R.string.vehicle_details_modes)) {
            if (vehicle.isSubscriptionValid()) {
                activity?.let {
                    // The vehicle reaches the activity as a JSON string under the "vehicle" extra.
                    AnkoInternals.internalStartActivity(it, VehicleModesActivity::class.java,
                        arrayOf<Pair<String, Any?>>("vehicle" to vehicle.toJSON().toString()))
                }
            } else {
                Toast.makeText(activity, R.string.error_subscription_expired, Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (option == getText(R.string.vehicle_details_vehicle_details)) {
            activity?.let {
                AnkoInternals.internalStartActivity(it, VehicleDetailsActivity::class.java,
                    arrayOf<Pair<String, Any?>>("vehicle" to vehicle.toJSON().toString())
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vehicle_tray, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arrowContainer.setOnClickListener {
            if (optionsContainer.isCollapsed())
                expand()
            else
                collapse()
        }

        header.setOnClickListener {
            if (optionsContainer.isCollapsed())
                expand()
            else
                collapse()
        }

        optionsRecyclerView.layoutManager = GridLayoutManager(view.context, 3)
        optionsRecyclerView.adapter = optionsAdapter
    }

    fun hide() {
        if(!collapsed) collapse()

        fadeOut()
    }

    private fun showOptions(option: Boolean) {
        if (option) {
            // Expanding needs an attached activity, since activity!! throws otherwise. The height
            // comes from the vehicle_details_expanded dimension.
            optionsContainer.expandTo(activity!!.resources.getDimension(R.dimen.vehicle_details_expanded).toInt())
            optionsRecyclerView.invalidate()
            arrow.rotate(0f, 180f)
        } else {
            optionsContainer.collapse()
            arrow.rotate(180f, 0f)
        }

        collapsed = !option
    }

    private fun collapse() {
        showOptions(false)
    }

    private fun expand() {
        showOptions(true)
    }
}
