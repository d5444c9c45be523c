/*
 * Shows details for one tracker and keeps them current on each timer tick. Each tick posts to the
 * UI thread, finds the tracker again in the activity's list by MAC address, stores its GPS reading
 * by source, and pushes the tracker and both stored fixes into InstallerMoreDetailsView. Fixes are
 * kept per source, so the view goes on showing the last internal and the last external fix even
 * when the current reading has the other source or none. With no tracker set, the next update
 * returns to the search screen, shows a lost-connection toast and cancels the timer.
 */
package com.melratec.installer.diagnosis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.melratec.installer.R
import com.melratec.installer.data.GPSSource
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.TrackerGPS
import com.melratec.installer.diagnosis.views.InstallerMoreDetailsView
import com.melratec.utils.toast
import com.melratec.utils.views.TimerFragment

class InstallerDiagnosisMoreDetailsFragment : TimerFragment {
    constructor() {
    }

    constructor(tracker: Tracker) {
        updateTracker(tracker)
    }

    var tracker: Tracker? = null
    var lastInternalGPS: TrackerGPS? = null
    var lastExternalGPS: TrackerGPS? = null

    /**
     * A reading with a null source, or a source other than INTERNAL or EXTERNAL, changes only
     * tracker; both stored fixes keep their earlier values.
     */
    private fun updateTracker(tracker: Tracker) {
        this.tracker = tracker
        if (tracker.gps != null && tracker.gps!!.source != null) {
            when (tracker.gps!!.source) {
                GPSSource.INTERNAL -> lastInternalGPS = tracker.gps!!
                GPSSource.EXTERNAL -> lastExternalGPS = tracker.gps!!
                else -> {}
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.diagnosis_more_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // tracker!! throws if the button is tapped while no tracker is set, as after the
        // no-argument constructor.
        view.findViewById<Button>(R.id.openFobs).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (activity as InstallerDiagnosisActivity).openFobSearch(tracker!!)
            }
        })
        // Both GPS panels stay blank until the first timer tick runs updateUI.
        view.findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setInternalGps(null)
        view.findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setExternalGps(null)
    }

    override fun timerLoop() {
        super.timerLoop()
        var activity = activity as? InstallerDiagnosisActivity
        if(activity == null) return
        // The activity's list and the details view are only touched inside this UI-thread
        // runnable.
        activity.runOnUiThread(object: Runnable {
            override fun run() {
                // Matches the activity's current list by MAC address. With no match, tracker keeps
                // the previous object.
                activity.trackers.find { it.macAddress == tracker?.macAddress }?.let { updateTracker(it) }
                updateUI()
            }
        })

    }

    private fun updateUI() {
        if(this.tracker == null) {
            var activity = activity as? InstallerDiagnosisActivity
            if(activity == null) return
            activity.openSearch()
            activity.toast(com.melratec.utils.getText(R.string.install_lost_connection))
            // Stops this fragment's timer, so no later tick reaches updateUI again after the
            // switch to search.
            timer?.cancel()
            return
        }
        if(activity == null) {
            return
        }
        // Skips the update once the fragment is detached or its view or details view is gone, as
        // after onDestroyView.
        if(
            isDetached ||
            view?.findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView) == null
        ) return
        view?.let {
            it.findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setTracker(this.tracker!!)
        }
        view?.let {
            it.findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setInternalGps(lastInternalGPS)
        }
        view?.let {
            it.findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setExternalGps(lastExternalGPS)
        }
    }
}
