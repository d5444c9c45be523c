/*
 * Binds one BehaviourVehicleScore to an expandable list row: registration, driver, journey count
 * and duration, a score button, and a chart with three band series. Each bind also wires the "view
 * journeys" tap to DriverDetailsActivity and resets the height limits of the expandable area.
 * onCollapse is driven by the base holder and swaps the arrow icon to match the row's state.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.recyklerview.ExpandableGenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.driverbehaviour.ChartView
import com.fenlevan.scorpionapp.ui.driverbehaviour.ChartViewData
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails.DriverDetailsActivity
import com.fenlevan.scorpionapp.ui.util.extensions.ScoreableButton
import com.melratec.utils.ExpandableLinearLayout
import com.melratec.utils.secondsRangeToTime
import com.melratec.utils.setVisible
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

class DriverBehaviourViewHolder(view: View) : ExpandableGenericViewHolder<BehaviourVehicleScore>(view) {

    override fun loadView(score: BehaviourVehicleScore) {
        with(view) {
            findViewById<TextView>(R.id.registration).text = score.registration
            // Visibility comes from the shared settings, so the driver line hides for every row
            // when drivers are not to be shown.
            findViewById<TextView>(R.id.driver).setVisible(Injector.getInstance().settings.getShowDrivers())
            // A null or empty driverName shows the localized unknown-driver text instead.
            findViewById<TextView>(R.id.driver).text = if (score.driverName.isNullOrEmpty()) context.getString(R.string.journey_details_unknown_driver)
            else score.driverName
            findViewById<TextView>(R.id.journeyNumber).text = score.journeyCount.toString()
            // A missing duration is shown as zero seconds rather than left blank.
            findViewById<TextView>(R.id.journeyDuration).text = (score.journeyTotalDuration ?: 0L).secondsRangeToTime()
            // A null score becomes 0, and toInt truncates, so 87.9 is shown as 87.
            findViewById<ScoreableButton>(R.id.score).setScore((score.score ?: 0.0).toInt())
            findViewById<RelativeLayout>(R.id.viewJourneys).setOnClickListener {
                // vehicleId is read only when the row is tapped, so a null id throws at the tap,
                // not at bind time.
                context.startActivity<DriverDetailsActivity>("vehicleId" to score.vehicleId!!)
            }

            // The list order (acceleration, braking, idling) is the order the series are handed to
            // ChartView; each entry carries a label, a base colour, a dark colour and its bands.
            val chartViewData = ArrayList<ChartViewData>()
            chartViewData.add(ChartViewData(resources.getString(R.string.driver_behaviour_chart_acceleration),
                    resources.getColor(R.color.chart_acceleration),
                    resources.getColor(R.color.chart_acceleration_dark),
                    score.accelerationBands()))
            chartViewData.add(ChartViewData(resources.getString(R.string.driver_behaviour_chart_braking),
                    resources.getColor(R.color.chart_braking),
                    resources.getColor(R.color.chart_braking_dark),
                    score.decelerationBands()))
            chartViewData.add(ChartViewData(resources.getString(R.string.driver_behaviour_chart_idling),
                    resources.getColor(R.color.chart_idling),
                    resources.getColor(R.color.chart_idling_dark),
                    score.idlingBands()))
            findViewById<ChartView>(R.id.chartView).setData(chartViewData)

            // The expandable limits are set on every bind, before animate(false, 0) is called with
            // them.
            expandableView = findViewById<ExpandableLinearLayout>(R.id.expandableView)
            minHeight = 0
            maxHeight = context.dimen(R.dimen.behaviour_cell_expandable_height)
            animate(false, 0)
        }
    }

    override fun onCollapse(collapsed: Boolean) {
        // collapsed false shows the up arrow and collapsed true shows the down arrow.
        view.findViewById<ImageView>(R.id.downArrow).setImageDrawable(view.context.getDrawable(
                if (!collapsed) R.drawable.behaviour_up_arrow else R.drawable.behaviour_down_arrow))
    }
}
