/*
 * Shows one recorded vehicle position as a card. The fragment only inflates its layout, and the
 * host fills it later by calling setPosition once the view exists. Most fields are set at once
 * from the position. The vehicle type, and the street address when the position has none, are
 * fetched through repositories whose callbacks write into the view afterwards.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.GeocodingRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.melratec.utils.setVisible
import com.melratec.utils.timestampToDay
import com.melratec.utils.timestampToFullDate
import com.melratec.utils.timestampToWeekDay
import com.melratec.utils.toOnOff

class JourneyDetailsPositionCardFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.journey_details_position_card, container, false)
    }

    /**
     * Precondition: the fragment's view must already exist and position.timestamp must be
     * non-null, because both are force-unwrapped and throw otherwise. reg is displayed exactly as
     * given.
     */
    fun setPosition(position: VehiclePosition, reg: String) {
        view!!.findViewById<TextView>(R.id.date).text = position.timestamp!!.timestampToDay()
        view!!.findViewById<TextView>(R.id.weekDay).text = position.timestamp!!.timestampToWeekDay()
        view!!.findViewById<TextView>(R.id.fullDate).text = position.timestamp!!.timestampToFullDate()
        view!!.findViewById<TextView>(R.id.registration).text = reg
        view!!.findViewById<TextView>(R.id.ignition).text = position.ignition.toOnOff()
        // Shows the satellite count and HDOP joined by a dash; for example, 7 and 1.2 give "7 -
        // 1.2".
        view!!.findViewById<TextView>(R.id.sats).text = "${position.gpsSatellites} - ${position.hdop}"

        // The type arrives asynchronously. The safe call on view means a result that arrives after
        // the view is destroyed is dropped instead of crashing.
        VehicleRepository.getVehicle(position.vehicleId, true, {
            view?.findViewById<TextView>(R.id.type)?.text = it.type?.string
        }, null)

        view!!.findViewById<TextView>(R.id.engine).text = position.engine.toOnOff()
        view!!.findViewById<TextView>(R.id.bearing).text = position.direction.name
        view!!.findViewById<TextView>(R.id.aux).text = position.aux0Value?.toOnOff()

        // Speed and its unit are shown only while the setting is on. Otherwise both views are
        // hidden, so a value from an earlier position does not stay visible.
        if (Injector.instance.settings.showSpeed) {
            view!!.findViewById<TextView>(R.id.speed).setVisible(true)
            // The converted value is truncated, not rounded, so 57.9 becomes "57".
            view!!.findViewById<TextView>(R.id.speed).text = UnitsUtils.convert(position.speed).toInt().toString()
            view!!.findViewById<TextView>(R.id.speedUnit).setVisible(true)
            view!!.findViewById<TextView>(R.id.speedUnit).text = UnitsUtils.getSpeedUnit().toUpperCase()
        } else {
            view!!.findViewById<TextView>(R.id.speed).setVisible(false)
            view!!.findViewById<TextView>(R.id.speedUnit).setVisible(false)
        }
        // Type and aux rows are hidden for the TRAKKING brand
        if ("SAFEANDSOUND" == "TRAKKING") {
            view!!.findViewById<TextView>(R.id.type).setVisible(false)
            view!!.findViewById<TextView>(R.id.typeTitle).setVisible(false)
            view!!.findViewById<TextView>(R.id.aux).setVisible(false)
            view!!.findViewById<TextView>(R.id.auxTitle).setVisible(false)
        }
        if (!position.address.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.address).text = position.address!!
        } else {
            // The field is cleared first so the previous position's address is not shown while the
            // lookup runs. The geocoding result fills it in later, or is dropped if the view is
            // gone by then.
            view!!.findViewById<TextView>(R.id.address).text = ""
            GeocodingRepository.getAddress(position.lat, position.lng, {
                view?.findViewById<TextView>(R.id.address)?.text = it
            }, null)
        }
    }
}
