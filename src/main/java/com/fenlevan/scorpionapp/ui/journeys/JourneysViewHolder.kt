/*
 * Fills one journey row. The date, times, addresses, converted distance and duration are set
 * directly, while the vehicle registration arrives later from VehicleRepository and is written on
 * the main thread.
 */
package com.fenlevan.scorpionapp.ui.journeys

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.melratec.utils.secondsRangeToHmsTime
import com.melratec.utils.timestampToShortDate
import com.melratec.utils.timestampToTime
import com.melratec.utils.toString

/**
 * ViewHolder for displaying a single journey
 */
class JourneysViewHolder(override val view: View) : GenericViewHolder<Journey>(view)
{

    override fun loadView(journey: Journey)
    {
        val date: TextView = view.findViewById(R.id.date)
        // startTime and endTime are forced non-null here and below, so a journey missing either
        // throws.
        date.text = journey.startTime!!.timestampToShortDate()

        val registration: TextView = view.findViewById(R.id.registration)
        registration.text = ""
        // The tag records which journey this reused row currently shows, so a late lookup for an
        // earlier journey can be recognised.
        registration.tag = journey
        VehicleRepository.getVehicle(journey.vehicleId, true, { vehicle: Vehicle ->
            Handler(Looper.getMainLooper()).post {

                // If the row was rebound before the lookup returned, the stale registration is
                // dropped.
                if (registration.tag !== journey) return@post
                registration.text = vehicle?.registration ?: ""

            }
        }, null)

        val startTime: TextView = view.findViewById(R.id.startTime)
        startTime.text = journey.startTime!!.timestampToTime()

        val startLocation: TextView = view.findViewById(R.id.startLocation)
        startLocation.text = journey.startAddress

        val endTime: TextView = view.findViewById(R.id.endTime)
        endTime.text = journey.endTime!!.timestampToTime()

        val endLocation: TextView = view.findViewById(R.id.endLocation)
        endLocation.text = journey.endAddress

        val distance: TextView = view.findViewById(R.id.distance)
        // A null distance shows as 0.0. The value is rounded to one decimal and followed by the
        // unit label.
        distance.text = "${UnitsUtils.convert(journey.distance ?: 0.0).toString(1)} ${UnitsUtils.distanceUnits}"

        val duration: TextView = view.findViewById(R.id.duration)
        // The elapsed time is end minus start, formatted as hours, minutes and seconds.
        duration.text = (journey.endTime!! - journey.startTime!!).secondsRangeToHmsTime()

    }

}
