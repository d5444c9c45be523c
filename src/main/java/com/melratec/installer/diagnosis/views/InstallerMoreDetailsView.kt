/*
 * A custom LinearLayout that inflates a tracker details layout into itself and fills its text
 * fields from tracker data. setTracker writes the state, voltage, ignition, modem and immobiliser
 * values, while setInternalGps and setExternalGps write the two GPS sections. Each setter colours
 * values green, orange or red by fixed thresholds. The GPS setters clear their section to dashes
 * when given null. The setters are independent and may be called in any order after construction.
 */
package com.melratec.installer.diagnosis.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melratec.installer.R
import com.melratec.installer.data.ModemStatus
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.TrackerGPS
import com.melratec.installer.extensions.activity
import com.melratec.utils.getText

class InstallerMoreDetailsView : LinearLayout {

    private val view: View
    /**
     * Colours are resolved once at construction and reused by every setter.
     */
    val redColor: Int
    val greenColor: Int
    val orangeColor: Int

    /**
     * All three constructors do the same setup. The context must resolve to an activity, because
     * its layout inflater is used and !! throws otherwise.
     */
    constructor(context: Context) : super(context) {
        this.view = context.activity!!.layoutInflater.inflate(R.layout.more_details_view, this)
        this.redColor = ContextCompat.getColor(context, R.color.md_red_500)
        this.greenColor = ContextCompat.getColor(context, R.color.md_green_500)
        this.orangeColor = ContextCompat.getColor(context, R.color.md_orange_500)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.view = context.activity!!.layoutInflater.inflate(R.layout.more_details_view, this)
        this.redColor = ContextCompat.getColor(context, R.color.md_red_500)
        this.greenColor = ContextCompat.getColor(context, R.color.md_green_500)
        this.orangeColor = ContextCompat.getColor(context, R.color.md_orange_500)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.view = context.activity!!.layoutInflater.inflate(R.layout.more_details_view, this)
        this.redColor = ContextCompat.getColor(context, R.color.md_red_500)
        this.greenColor = ContextCompat.getColor(context, R.color.md_green_500)
        this.orangeColor = ContextCompat.getColor(context, R.color.md_orange_500)
    }

    fun setTracker(tracker: Tracker) {
        findViewById<TextView>(R.id.state).text = tracker.state.toString()
        findViewById<TextView>(R.id.voltage).text = tracker.voltage.toString() + "V"
        // Green only for voltages above 11.6 and at most 18, so 12.4 is green while 11.6 or 18.5
        // are red. Voltage must be non-null here, or !! throws.
        if (tracker.voltage!! <= 18f && tracker.voltage!! > 11.6) {
            findViewById<TextView>(R.id.voltage).setTextColor(greenColor)
        } else {
            findViewById<TextView>(R.id.voltage).setTextColor(redColor)
        }
        // A null ignition counts as OFF, and likewise a null immobiliser shows as not fitted.
        findViewById<TextView>(R.id.ignition).text = if (tracker.ignition == true) "ON" else "OFF"
        findViewById<TextView>(R.id.ignition).setTextColor(if (tracker.ignition == true) greenColor else redColor)
        findViewById<TextView>(R.id.GSM).text = tracker.modemStatus.toString()
        // Only ONLINE is green; any other status, or null, is red.
        findViewById<TextView>(R.id.GSM).setTextColor(if (tracker.modemStatus == ModemStatus.ONLINE) greenColor else redColor)
        findViewById<TextView>(R.id.immobiliser).text = getText(if (tracker.immobiliser == true) R.string.install_more_details_fitted else R.string.install_more_details_not_fitted)
    }

    /**
     * Null clears all four fields to a dash and resets the satellite and HDOP colours to black.
     * The fix colour is left as it was.
     */
    fun setInternalGps(gps: TrackerGPS?) {
        if (gps == null) {
            findViewById<TextView>(R.id.gpsInternalFix).text = "-"
            findViewById<TextView>(R.id.gpsInternalLevel).text = "-"
            findViewById<TextView>(R.id.gpsInternalSats).text = "-"
            findViewById<TextView>(R.id.gpsInternalSats).setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))
            findViewById<TextView>(R.id.gpsInternalHdop).text = "-"
            findViewById<TextView>(R.id.gpsInternalHdop).setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))
        } else {
            findViewById<TextView>(R.id.gpsInternalFix).text = getText(if (gps.fix == true) R.string.install_more_details_gps_fix else R.string.install_more_details_gps_waiting)
            findViewById<TextView>(R.id.gpsInternalFix).setTextColor(if (gps.fix == true) greenColor else redColor)
            // Signal level alone tolerates null here; satellites and hdop below must be non-null,
            // or !! throws.
            findViewById<TextView>(R.id.gpsInternalLevel).text = if (gps.signalLevel != null) gps.signalLevel.toString() else "-"
            findViewById<TextView>(R.id.gpsInternalSats).text = gps.satellites.toString()
            // Counts of 15 or more collapse to 15+. Colour is green from 9, orange for 6 to 8 and
            // red below 6, so 7 satellites show orange.
            if (gps.satellites!! >= 15) {
                findViewById<TextView>(R.id.gpsInternalSats).text = "15+"
            }
            findViewById<TextView>(R.id.gpsInternalSats).setTextColor(if (gps.satellites!! >= 9) greenColor else (if (gps.satellites!! >= 6) orangeColor else redColor))
            findViewById<TextView>(R.id.gpsInternalHdop).text = gps.hdop.toString()
            // HDOP of 7 or more shows as 7.0+. Lower is better: green up to 0.75, orange up to 2
            // and red above, so 1.2 shows orange.
            if (gps.hdop!! >= 7) {
                findViewById<TextView>(R.id.gpsInternalHdop).text = "7.0+"
            }
            findViewById<TextView>(R.id.gpsInternalHdop).setTextColor(if (gps.hdop!! <= 0.75) greenColor else (if (gps.hdop!! <= 2) orangeColor else redColor))
        }
    }

    /**
     * Same rules as setInternalGps for fix, satellites and HDOP, but this section has no signal
     * level field. Null clears three fields and leaves the fix colour unchanged.
     */
    fun setExternalGps(gps: TrackerGPS?) {
        if (gps == null) {
            findViewById<TextView>(R.id.gpsExternalFix).text = "-"
            findViewById<TextView>(R.id.gpsExternalSats).text = "-"
            findViewById<TextView>(R.id.gpsExternalSats).setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))
            findViewById<TextView>(R.id.gpsExternalHdop).text = "-"
            findViewById<TextView>(R.id.gpsExternalHdop).setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))
        } else {
            findViewById<TextView>(R.id.gpsExternalFix).text = getText(if (gps.fix == true) R.string.install_more_details_gps_fix else R.string.install_more_details_gps_waiting)
            findViewById<TextView>(R.id.gpsExternalFix).setTextColor(if (gps.fix == true) greenColor else redColor)
            findViewById<TextView>(R.id.gpsExternalSats).text = gps.satellites.toString()
            if (gps.satellites!! >= 15) {
                findViewById<TextView>(R.id.gpsExternalSats).text = "15+"
            }
            findViewById<TextView>(R.id.gpsExternalSats).setTextColor(if (gps.satellites!! >= 9) greenColor else (if (gps.satellites!! >= 6) orangeColor else redColor))
            findViewById<TextView>(R.id.gpsExternalHdop).text = gps.hdop.toString()
            if (gps.hdop!! >= 7) {
                findViewById<TextView>(R.id.gpsExternalHdop).text = "7.0+"
            }
            findViewById<TextView>(R.id.gpsExternalHdop).setTextColor(if (gps.hdop!! <= 0.75) greenColor else (if (gps.hdop!! <= 2) orangeColor else redColor))
        }
    }

}
