/*
 * Binds one BehaviourVehicleJourney to an expandable list row. It fills the text fields with
 * formatted date, distance, duration, times, longest idle, top speed and score, and builds three
 * chart series for acceleration, deceleration and idling. It then resets the expandable section to
 * collapsed. onCollapse swaps the arrow icon to match that state. The show-journey tap forwards
 * the journey to a callback stored through setOnShowJourneyPressed.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.recyklerview.ExpandableGenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.ui.driverbehaviour.ChartView
import com.fenlevan.scorpionapp.ui.driverbehaviour.ChartViewData
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.ScoreableButton
import com.melratec.utils.ExpandableLinearLayout
import com.melratec.utils.secondsRangeToTime
import com.melratec.utils.timestampFormat
import com.melratec.utils.timestampToTime
import com.melratec.utils.toString
import org.jetbrains.anko.dimen

/**
 * View holder for Driver Details lists
 *
 */
class DriverDetailsViewHolder(override val view: View) : ExpandableGenericViewHolder<BehaviourVehicleJourney>(view) {

    override fun loadView(journey: BehaviourVehicleJourney) {
        with(view) {
            // Requires a non-null startDate; a null one throws here, before any later field is
            // filled.
            findViewById<TextView>(R.id.date).text = journey.startDate!!.timestampFormat("dd/MM/yy")
            // Null distance is shown as zero converted, with one decimal. The label is kilometers
            // only when speedUnit is exactly "kph", and miles for any other value.
            findViewById<TextView>(R.id.distance).text = "${(UnitsUtils.convert(journey.distance ?: 0.0)).toString(1)} ${if (UnitsUtils.speedUnit == "kph") context.getString(R.string.journeys_kilometers) else context.getString(R.string.journeys_miles)}"
            findViewById<TextView>(R.id.duration).text = journey.duration?.secondsRangeToTime() ?: ""
            findViewById<TextView>(R.id.startDate).text = journey.startDate?.timestampToTime() ?: ""
            findViewById<TextView>(R.id.endDate).text = journey.endDate?.timestampToTime() ?: ""
            findViewById<TextView>(R.id.idleTop).text = journey.longestIdle?.secondsRangeToTime() ?: ""
            findViewById<TextView>(R.id.topSpeed).text = UnitsUtils.formatSpeed(journey.maxTopSpeed ?: 0.0)
            // The score is truncated toward zero, so 87.9 shows as 87; a null score shows as 0.
            findViewById<ScoreableButton>(R.id.score).setScore((journey.score ?: 0.0).toInt())
            // The listener is replaced on every bind and reads the callback field at tap time. A
            // callback set after binding still takes effect, and taps do nothing while it is null.
            findViewById<RelativeLayout>(R.id.showJourney).setOnClickListener {
                if (onShowJourneyPressed != null) {
                    onShowJourneyPressed?.invoke(journey)
                }
            }

            val data = mutableListOf<ChartViewData>()
            // Each series carries a label, a normal and a dark color, and the bands computed by
            // invoking the journey's band function during binding.
            data.add(ChartViewData(resources.getString(R.string.driver_behaviour_chart_acceleration), resources.getColor(R.color.chart_acceleration), resources.getColor(R.color.chart_acceleration_dark), journey.accelerationBands.invoke()))
            data.add(ChartViewData(resources.getString(R.string.driver_behaviour_chart_deceleration), resources.getColor(R.color.chart_braking), resources.getColor(R.color.chart_braking_dark), journey.decelerationBands.invoke()))
            data.add(ChartViewData(resources.getString(R.string.driver_behaviour_chart_idling), resources.getColor(R.color.chart_idling), resources.getColor(R.color.chart_idling_dark), journey.idlingBands.invoke()))

            findViewById<ChartView>(R.id.chartView).setData(data)

            // The expandable view and its height bounds are assigned before animate uses them. A
            // zero-duration collapse makes every freshly bound row start closed.
            expandableView = findViewById<ExpandableLinearLayout>(R.id.expandableView)
            minHeight = 0
            maxHeight = context.dimen(R.dimen.behaviour_cell_expandable_height)
            animate(expand = false, duration = 0)
        }
    }

    /**
     * When collapsed is true the row shows the down arrow; otherwise it shows the up arrow.
     */
    override fun onCollapse(collapsed: Boolean) {
        with(view) { findViewById<ImageView>(R.id.downArrow).setImageDrawable(context.getDrawable(if (collapsed) R.drawable.behaviour_down_arrow else R.drawable.behaviour_up_arrow)) }
    }

    private var onShowJourneyPressed: ((BehaviourVehicleJourney) -> Unit)? = null

    fun setOnShowJourneyPressed(onShowJourneyPressed: (BehaviourVehicleJourney) -> Unit) {
        this.onShowJourneyPressed = onShowJourneyPressed
    }
}
