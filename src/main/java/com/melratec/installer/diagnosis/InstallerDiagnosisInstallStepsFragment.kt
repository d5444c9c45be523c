/*
 * Shows the installation checklist for one tracker and refreshes it on every timer tick until the
 * unit reaches a set or unset state. Each tick looks up the tracker again by MAC address in the
 * hosting InstallerDiagnosisActivity's list. It then redraws the step views: failing steps show a
 * hint when tapped, and some steps appear only when their install phase is reached. GPS readings
 * are kept per source between ticks so the details view keeps both. A null tracker sends the user
 * back to the search screen, and a finished state swaps the steps for the completed container.
 */
package com.melratec.installer.diagnosis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.github.ybq.android.spinkit.SpinKitView
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.data.GPSSource
import com.melratec.installer.data.InstallPhase
import com.melratec.installer.data.ModemStatus
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.TrackerGPS
import com.melratec.installer.data.UnitState
import com.melratec.installer.diagnosis.views.InstallerMoreDetailsView
import com.melratec.installer.diagnosis.views.InstallerStepView
import com.melratec.installer.extensions.isVisible
import com.melratec.installer.extensions.setVisible
import com.melratec.utils.getText
import com.melratec.utils.toPx
import com.melratec.utils.toast
import com.melratec.utils.views.TimerFragment

class InstallerDiagnosisInstallStepsFragment: TimerFragment {

    /**
     * Null means there is no unit to show, and updateUI then leaves this screen; it is set only
     * through updateTracker.
     */
    var tracker : Tracker? = null

    /**
     * These keep the last reading seen from each GPS source, so the details view still shows one
     * source's last reading while the tracker reports the other.
     */
    var lastInternalGPS: TrackerGPS? = null
    var lastExternalGPS: TrackerGPS? = null

    /**
     * A tracker with a null GPS, or with a source other than INTERNAL or EXTERNAL, replaces the
     * tracker but leaves both saved readings as they were.
     */
    private fun updateTracker(tracker: Tracker) {
        this.tracker = tracker
        when(tracker.gps?.source) {
            GPSSource.INTERNAL -> lastInternalGPS = tracker.gps
            GPSSource.EXTERNAL -> lastExternalGPS = tracker.gps
            else -> {}
        }
    }

    constructor() : super()

    constructor(tracker: Tracker) : this() {
        updateTracker(tracker)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.diagnosis_install_steps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This click handler and the one below cast the activity without a check, so the fragment
        // must be hosted by InstallerDiagnosisActivity.
        this.requireView().findViewById<Button>(R.id.moreDetails).setOnClickListener {
           val activity = (activity as InstallerDiagnosisActivity)
            activity.openMoreDetails(tracker!!)
        }
        this.requireView().findViewById<Button>(R.id.openFobs).setOnClickListener {
            val activity = (activity as InstallerDiagnosisActivity)
            activity.openFobSearch(tracker!!)
        }

        this.requireView().findViewById<TextView>(R.id.helpText).setOnClickListener {
            showHint(null)
        }
        // Each step's tap shows its hint only while its status is false, so tapping a passed step
        // does nothing.
        this.requireView().findViewById<InstallerStepView>(R.id.stepBattery).setOnClickListener {
            if (!this.requireView().findViewById<InstallerStepView>(R.id.stepBattery).status) {
                showHint(getString(R.string.install_step_battery_hint))
            }
        }
        this.requireView().findViewById<InstallerStepView>(R.id.stepIgnition).setOnClickListener {
            if (!this.requireView().findViewById<InstallerStepView>(R.id.stepIgnition).status) {
                showHint(getString(R.string.install_step_ignition_hint))
            }
        }
        this.requireView().findViewById<InstallerStepView>(R.id.stepGSM).setOnClickListener {
            if (!this.requireView().findViewById<InstallerStepView>(R.id.stepGSM).status) {
                showHint(getString(R.string.instal_step_gsm_hint))
            }
        }
        this.requireView().findViewById<InstallerStepView>(R.id.stepVTS).setOnClickListener {
            if (!this.requireView().findViewById<InstallerStepView>(R.id.stepVTS).status) {
                showHint(getString(R.string.instal_step_vts_hint))
            }
        }
        this.requireView().findViewById<InstallerStepView>(R.id.stepSatellite).setOnClickListener {
            if (!this.requireView().findViewById<InstallerStepView>(R.id.stepSatellite).status) {
                showHint(getString(R.string.install_step_satellite_hint))
            }
        }
        this.requireView().findViewById<InstallerStepView>(R.id.stepServer1).setOnClickListener {
            if (!this.requireView().findViewById<InstallerStepView>(R.id.stepServer1).status) {
                showHint(getString(R.string.install_step_server_1_hint))
            }
        }
        this.requireView().findViewById<InstallerStepView>(R.id.stepServer2).setOnClickListener {
            if (!this.requireView().findViewById<InstallerStepView>(R.id.stepServer2).status) {
                showHint(getString(R.string.install_step_server_2_hint))
            }
        }
        // The hint starts collapsed; showHint(null) collapses it only if it is visible.
        showHint(null)

        // The VTS and both server steps start hidden; updateUI makes each visible only when the
        // tracker reaches that step's install phase, and nothing here hides them again.
        this.requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setInternalGps(null)
        this.requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setExternalGps(null)
        this.requireView().findViewById<InstallerStepView>(R.id.stepVTS).setVisible(false)
        this.requireView().findViewById<InstallerStepView>(R.id.stepServer2).setVisible(false)
        this.requireView().findViewById<InstallerStepView>(R.id.stepServer1).setVisible(false)
    }

    override fun timerLoop() {
        super.timerLoop()

        // A safe cast lets a tick that arrives while there is no diagnosis activity simply return.
        var activity = (activity as? InstallerDiagnosisActivity)
        if (activity == null) return

        // The activity's list and the views are only touched inside runOnUiThread, because this
        // loop is driven by the timer rather than by the view.
        activity.run {
            runOnUiThread {
                // When no tracker in the list has the same MAC address, the old tracker is kept
                // and redrawn unchanged.
                val updatedTracker = trackers.firstOrNull { it.macAddress == this@InstallerDiagnosisInstallStepsFragment.tracker?.macAddress }
                if (updatedTracker != null) this@InstallerDiagnosisInstallStepsFragment.updateTracker(updatedTracker)
                updateUI()
            }
        }
    }

    private fun updateUI() {

        // A null tracker sends the user back to search, logs an event and shows a toast.
        // Cancelling the timer makes this happen only once.
        if (tracker == null) {
            var activity = (activity as? InstallerDiagnosisActivity)
            if (activity != null) {
                activity.openSearch()
                InstallerApp.fireEvent("installer_bluetooth_lost_connection")
                activity.toast(R.string.install_lost_connection.getText())
                timer?.cancel()
            }
            return
        }

        if (activity == null) return
        if (isDetached) return
        // These guards skip the redraw when the fragment has no activity, is detached, or its
        // layout lacks the title view.
        if (this.requireView().findViewById<TextView>(R.id.trackerId) == null) return

        // The "_tracker" placeholder in the title is replaced by the unit id, or by nothing if the
        // id is null. For example, a title "Unit _tracker" with id 42 gives "Unit 42".
        this.requireView().findViewById<TextView>(R.id.trackerId).text = R.string.install_unit_title.getText().replace("_tracker", this.tracker?.id?.toString() ?: "")
        this.requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setTracker(tracker!!)
        lastInternalGPS?.let{ this.requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setInternalGps(it) }
        lastExternalGPS?.let{ this.requireView().findViewById<InstallerMoreDetailsView>(R.id.moreDetailsView).setExternalGps(it) }

        // Any state other than IS_SET or IS_UNSET counts as still installing. For enum constants,
        // !== gives the same result as !=.
        if (tracker!!.state !== UnitState.IS_SET && tracker!!.state !== UnitState.IS_UNSET) {
            unCheckEverything()
            this.requireView().findViewById<InstallerStepView>(R.id.stepBattery).showStatus(tracker!!.internalBatteryReady == true)
            this.requireView().findViewById<InstallerStepView>(R.id.stepIgnition).showStatus(tracker!!.ignition == true)
            this.requireView().findViewById<InstallerStepView>(R.id.stepGSM).showStatus(tracker!!.modemStatus == ModemStatus.ONLINE)

            // VTS is shown as passed by default. Only while the phase is INSTALL_CHECK_VTS is it
            // shown and marked failing, so after that phase it stays visible as passed.
            this.requireView().findViewById<InstallerStepView>(R.id.stepVTS).showStatus(true)
            if (tracker!!.installPhase == InstallPhase.INSTALL_CHECK_VTS) {
                this.requireView().findViewById<InstallerStepView>(R.id.stepVTS).setVisible(true)
                this.requireView().findViewById<InstallerStepView>(R.id.stepVTS).showStatus(false)
            }

            this.requireView().findViewById<InstallerStepView>(R.id.stepSatellite).showStatus(tracker!!.gps?.fix == true)
            this.requireView().findViewById<InstallerStepView>(R.id.stepServer1).showStatus(true)
            // Server 1 and server 2 follow the VTS pattern, with the HELLO and REPORT phases.
            if (tracker!!.installPhase!! == InstallPhase.INSTALL_CHECK_HELLO) {
                this.requireView().findViewById<InstallerStepView>(R.id.stepServer1).setVisible(true)
                this.requireView().findViewById<InstallerStepView>(R.id.stepServer1).showStatus(false)
            }
            this.requireView().findViewById<InstallerStepView>(R.id.stepServer2).showStatus(true)
            if (tracker!!.installPhase!! == InstallPhase.INSTALL_CHECK_REPORT) {
                this.requireView().findViewById<InstallerStepView>(R.id.stepServer2).setVisible(true)
                this.requireView().findViewById<InstallerStepView>(R.id.stepServer2).showStatus(false)
            }
        } else {
            // The timer is not cancelled here, so while the unit stays set or unset, the completed
            // view and this event repeat on every tick.
            showCompleted()
            InstallerApp.fireEvent("installer_bluetooth_completed")
            // The warning appears only when battery readiness is explicitly false. A null value
            // keeps it hidden.
            this.requireView().findViewById<LinearLayout>(R.id.batteryWarning).setVisible(tracker!!.internalBatteryReady == false)
        }
    }

    /**
     * This swaps the step list and spinner for the completed container and closes any open hint.
     */
    fun showCompleted() {
        this.requireView().findViewById<LinearLayout>(R.id.completedContainer).setVisible(true)
        this.requireView().findViewById<LinearLayout>(R.id.stepsContainer).setVisible(false)
        this.requireView().findViewById<SpinKitView>(R.id.loading).setVisible(false)
        showHint(null)
    }

    /**
     * This shows the step list and spinner again and marks GSM, ignition, satellite and both
     * server steps as not passed. Battery and VTS are not reset here, but updateUI sets both right
     * after.
     */
    fun unCheckEverything() {
        this.requireView().findViewById<LinearLayout>(R.id.completedContainer).setVisible(false)
        this.requireView().findViewById<LinearLayout>(R.id.stepsContainer).setVisible(true)
        this.requireView().findViewById<SpinKitView>(R.id.loading).setVisible(true)

        this.requireView().findViewById<InstallerStepView>(R.id.stepGSM).showStatus(false)
        this.requireView().findViewById<InstallerStepView>(R.id.stepIgnition).showStatus(false)
        this.requireView().findViewById<InstallerStepView>(R.id.stepSatellite).showStatus(false)
        this.requireView().findViewById<InstallerStepView>(R.id.stepServer1).showStatus(false)
        this.requireView().findViewById<InstallerStepView>(R.id.stepServer2).showStatus(false)
    }

    /**
     * A non-null hint logs an event, sets the text, grows the view to 80 dp and scrolls to the top
     * so the hint is in view. A null hint only collapses it.
     */
    fun showHint(text: String?) {
        if (text != null) {
            InstallerApp.fireEvent("installer_bluetooth_show_hint", mapOf(Pair("hint", text)))

            this.requireView().findViewById<TextView>(R.id.helpText).text = text
            expandTo(this.requireView().findViewById<TextView>(R.id.helpText), 80.toPx())
            this.requireView().findViewById<ScrollView>(R.id.scrollView).fullScroll(ScrollView.FOCUS_UP)
        } else {
            if (this.requireView().findViewById<TextView>(R.id.helpText).isVisible) {
                collapse(this.requireView().findViewById<TextView>(R.id.helpText))
            }
        }
    }

    /**
     * The view is measured to find its full height, then set to height 0 and made visible, and
     * expandTo grows it from there.
     */
    fun expand(view: View, duration: Int = 250) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val targetHeight = view.measuredHeight

        view.layoutParams.height = 0
        view.setVisible(true)

        expandTo(view, targetHeight, duration);
    }

    /**
     * The height moves linearly from the view's current height to targetSize over the duration. A
     * target of 0 hides the view at the end, and a hidden view with a positive target is made
     * visible first.
     */
    fun expandTo(view: View, targetSize: Int = 0, duration: Int = 250) {
        val initialHeight = view.height

        if (!view.isVisible && targetSize > 0) {
            view.setVisible(true)
        }

        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f && targetSize == 0) {
                    view.setVisible(false)
                }

                // For example, with initialHeight 200, targetSize 0 and interpolatedTime 0.25, the
                // height is 200 - 50 = 150. At time 1 it reaches exactly targetSize.
                view.layoutParams.height = initialHeight - ((initialHeight - targetSize) * interpolatedTime).toInt()
                view.requestLayout()
            }

            // Returning true tells the framework that this animation changes the view's bounds, so
            // layout follows each frame's new height.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        animation.duration = duration.toLong()
        (view.parent as View).invalidate()
        // The cast above requires the view's parent to be a View.
        view.startAnimation(animation)
    }

    /**
     * A duration of 0 hides the view at once with no animation; any other duration animates the
     * height to 0 through expandTo.
     */
    fun collapse(view: View, duration: Int = 250) {
        if (duration == 0) {
            view.layoutParams.height = 0
            view.setVisible(false)
            view.requestLayout()
        } else {
            expandTo(view, 0, duration);
        }
    }
}
