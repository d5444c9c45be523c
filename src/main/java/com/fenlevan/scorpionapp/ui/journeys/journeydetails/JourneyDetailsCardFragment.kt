/*
 * Fills a journey summary card with date, vehicle registration and alias, distance, duration and
 * driver, plus a collapsible four-column grid of extra figures fed to `JourneyDetailsAdapter`.
 * `onViewCreated` wires the arrow toggle and the grid. `setJourney` only works once the view
 * exists and returns early otherwise. It starts asynchronous vehicle and driver lookups whose
 * callbacks use safe calls, since the card's views may be gone by the time they answer.
 * `showDetails` expands or collapses the grid's container and rotates the arrow to match.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.fullName
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.co2Formatted
import com.fenlevan.scorpionapp.ui.domain.modelextensions.duration
import com.fenlevan.scorpionapp.ui.domain.modelextensions.fuelFormatted
import com.fenlevan.scorpionapp.ui.domain.modelextensions.fullAlias
import com.fenlevan.scorpionapp.ui.domain.modelextensions.movement
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.melratec.utils.currencyFormatted
import com.melratec.utils.getText
import com.melratec.utils.secondsRangeToHmsTime
import com.melratec.utils.setVisible
import com.melratec.utils.timestampToShortDate

import kotlinx.android.synthetic.main.journey_details_card.*

class JourneyDetailsCardFragment : Fragment() {
    private val detailsAdapter = JourneyDetailsAdapter()
    private var collapsed = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.journey_details_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passes true while the container is collapsed, so each tap flips it: collapsed expands,
        // expanded collapses.
        arrowContainer.setOnClickListener { showDetails(moreDetailsContainer.isCollapsed()) }
        // Four spans per row, so the eight items set in `setJourney` lay out as two rows of four.
        moreDetailsRecyclerView.layoutManager = GridLayoutManager(context, 4)
        moreDetailsRecyclerView.adapter = detailsAdapter
    }

    fun setJourney(journey: Journey) {
        // The journey can arrive after the user has left the screen.
        view ?: return
        // A null start time throws here, as do a null idle time, average speed or top speed
        // further down; those fields must be filled for this card.
        date.text = journey.startTime!!.timestampToShortDate()
        // Registration falls back to "Unknown" when the vehicle has none.
        VehicleRepository.getVehicle(journey.vehicleId, true, { vehicle ->
            registration?.text = vehicle.registration ?: "Unknown"
            alias?.text = vehicle.fullAlias
        }, null)

        // A missing distance is shown as zero, formatted with two decimals.
        distance.text = UnitsUtils.formatDistance(journey.distance ?: 0.0, decimals = 2)
        duration.text = journey.duration.secondsRangeToHmsTime()

        // Check for driver
        driver.setVisible(Injector.instance.settings.getShowDrivers())
        // The placeholder stays when there is no driver id or when the lookup fails, because the
        // failure callback does nothing.
        driver.text = R.string.journey_details_unknown_driver.getText()
        if (journey.driverId != null) {
            DriverRepository.getDriver(journey.driverId!!, {
                driver?.text = it.fullName
            }, {})
        }

        // A missing cost counts as 0, and each value is divided by 100 before currency formatting;
        // for example, 1250.0 becomes 12.5. If formatting yields null, the tile shows "N/A".
        val totalCost = (journey.totalCost ?: 0.0) / 100
        val totalIdleCost = (journey.totalIdleCost ?: 0.0) / 100

        // List order sets grid order: idle time, movement, average speed and top speed on the
        // first row; fuel, total cost, idle cost and CO2 on the second.
        detailsAdapter.set(listOf(
                JourneyDetailsItem(
                        R.drawable.icon_pin_idle_time,
                        R.string.journey_details_idle_time,
                        journey.totalIdleTime!!.secondsRangeToHmsTime()),
                JourneyDetailsItem(
                        R.drawable.icon_pin_movement,
                        R.string.journey_details_movement,
                        journey.movement.secondsRangeToHmsTime()),
                JourneyDetailsItem(
                        R.drawable.icon_pin_avg_speed,
                        R.string.journey_details_average_speed,
                        UnitsUtils.formatSpeed(journey.averageSpeed!!, decimals = 1)),
                JourneyDetailsItem(
                        R.drawable.icon_pin_top_speed,
                        R.string.journey_details_top_speed,
                        UnitsUtils.formatSpeed(journey.topSpeed!!, decimals = 1)),
                JourneyDetailsItem(
                        R.drawable.icon_pin_fuel,
                        R.string.journey_details_fuel,
                        journey.fuelFormatted),
                JourneyDetailsItem(
                        R.drawable.icon_pin_cost,
                        R.string.journey_details_total_cost,
                        totalCost.currencyFormatted ?: "N/A"),
                JourneyDetailsItem(
                        R.drawable.icon_pin_idle_cost,
                        R.string.journey_details_idle_cost,
                        totalIdleCost.currencyFormatted ?: "N/A"),
                JourneyDetailsItem(
                        R.drawable.icon_pin_co2,
                        R.string.journey_details_co2,
                        journey.co2Formatted)))
    }

    // True expands the container to the `vehicle_details_expanded` dimension and turns the arrow
    // from 0 to 180 degrees; false collapses it and turns the arrow back.
    private fun showDetails(option: Boolean) {
        if (option) {
            // `activity!!` needs the fragment attached, which holds while its views can receive
            // the click.
            moreDetailsContainer.expandTo(activity!!.resources.getDimension(R.dimen.vehicle_details_expanded).toInt())
            moreDetailsRecyclerView.invalidate()
            arrow.rotate(0f, 180f)
        } else {
            moreDetailsContainer.collapse()
            arrow.rotate(180f, 0f)
        }
        collapsed = !option
    }
}
