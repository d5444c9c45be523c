/*
 * Binds one Journey to a list row. It splits the start timestamp into day, month and year texts,
 * shows the converted distance with a kilometre or mile label, shows the elapsed time between
 * start and end, and shows both addresses.
 */
package com.fenlevan.scorpionapp.ui.driver

import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.melratec.utils.secondsRangeToTime
import com.melratec.utils.timestampFormat
import com.melratec.utils.toString

class DriverJourneyViewHolder(rootView: View) :
    GenericViewHolder<Journey>(rootView) {

    override fun loadView(journey: Journey) {
        // startTime and endTime are asserted non-null with !!, so binding throws when a journey
        // lacks either.
        view.findViewById<TextView>(R.id.date).text = journey.startTime!!.timestampFormat("dd")
        view.findViewById<TextView>(R.id.month).text = journey.startTime!!.timestampFormat("MMM")
        view.findViewById<TextView>(R.id.year).text = journey.startTime!!.timestampFormat("yyyy")

        // A null distance is treated as 0.0 before conversion.
        val distance = UnitsUtils.convert(journey.distance ?: 0.0)
            .toString(1)
        view.findViewById<TextView>(R.id.distance).text = distance + " " + view.context.getString(
            if (UnitsUtils.getSpeedUnit() == "kph") R.string.journeys_kilometers
            else R.string.journeys_miles
        )

        val duration = (journey.endTime!!.minus(journey.startTime!!)).secondsRangeToTime()
        view.findViewById<TextView>(R.id.duration).text = duration

        view.findViewById<TextView>(R.id.startAddress).text = journey.startAddress
        view.findViewById<TextView>(R.id.endAddress).text = journey.endAddress
    }
}
