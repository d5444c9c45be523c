/*
 * Wraps one RealsafeTechnology and the configuration it is built from, wiring in the user guard
 * delegate, the default medical data source and the no-op delegates. isReady fetches and stores
 * the token that startMonitoring later passes to activate, so isReady should complete first or
 * activation gets whatever token is held. UserGuardDelegate reads the listener fields and writes
 * countdownFinished as the countdown advances. Construction reads RSTManager.instance, so a
 * manager must exist first.
 */
package com.fenlevan.melratec.crashdetection

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.dallarix.realsafetechnology.IRSTActivateCallback
import com.dallarix.realsafetechnology.RSTActivationState
import com.dallarix.realsafetechnology.RSTConfiguration
import com.dallarix.realsafetechnology.RSTMode
import com.dallarix.realsafetechnology.RealsafeTechnology

class RSTCrashDetection {

    /**
     * Shared by every rst built in startMonitoring, so changes here apply to the next instance
     * created.
     */
    val rstConfiguration = RSTConfiguration()
    internal var rst: RealsafeTechnology? = null
    internal var onCountDownListener: ((Int) -> Unit)? = null
    internal var onCountDownEnd: (() -> Unit)? = null
    internal var onEmergencyListener: (() -> Unit)? = null
    /**
     * Set true when the countdown ends and false when an emergency activates, both by
     * UserGuardDelegate.
     */
    var countdownFinished: Boolean = false
    var  token: String? = null

    init {
        rstConfiguration.userGuard = UserGuardDelegate(this)
        rstConfiguration.medicalDataSource = DefaultMedicalDataSource
        rstConfiguration.emergencyAlert = NoOpEmergencyAlertDelegate
        rstConfiguration.logger = NoOpLoggerDelegate
        rstConfiguration.stateObserver = NoOpStateObserverDelegate
        // The mode is fixed here from the manager's debug flag and is not revisited later.
        rstConfiguration.mode = if (RSTManager.instance.debug) RSTMode.testing else RSTMode.live
    }

    /**
     * A null or empty token and a failed lookup all give NO_SUBSCRIPTION. Medical data is checked
     * only once a token exists, and the token is kept for startMonitoring.
     */
    fun isReady(onResult: ((RSTReadyResults) -> Unit)) {
        RSTManager.instance.ratsRepository.getToken(RSTManager.instance.userId, {
            token ->
            this.token = token
            // The stored token is overwritten even when it is null or empty, and startMonitoring
            // activates with that value.
            if (this.token.isNullOrEmpty())
                onResult(RSTReadyResults.NO_SUBSCRIPTION)
            else {
                val medicalData = RSTManager.instance.settings.medicalData
                onResult(if (medicalData == null) RSTReadyResults.NO_MEDICAL_DATA else RSTReadyResults.SUCCESS)
            }
        }, {
            onResult(RSTReadyResults.NO_SUBSCRIPTION)
        })
    }

    fun startMonitoring(activity: AppCompatActivity, onResult: ((Boolean) -> Unit)) {
        // The service is started and bound before activation, whatever the activation result turns
        // out to be.
        activity.startService(Intent(activity, RSTService::class.java))
        RSTManager.instance.serviceMessenger.bindToService()
        // Each call replaces rst with a new instance built from the same configuration, once the
        // old one has stopped.
        rst?.stopMonitoring()
        rst = RealsafeTechnology(activity, rstConfiguration)

        // The permission request does not wait for the user's answer; activation below proceeds at
        // once.
        if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    99)
        }
        rst!!.activate(token, IRSTActivateCallback { state ->
            when (state!!) {
                RSTActivationState.authorized -> {
                    // Monitoring starts only after authorization, and before the caller hears
                    // true.
                    rst?.startMonitoring()
                    onResult(true)
                    if(RSTManager.instance.debug){
                    }
                }
                RSTActivationState.unauthorized -> {
                    onResult(false)
                }
                RSTActivationState.invalidMedicalData -> {
                    onResult(false)
                }
                RSTActivationState.error -> {
                    onResult(false)
                }
                else -> {
                }
            }
        })
    }

    /**
     * The service is unbound and stopped before rst stops monitoring.
     */
    fun stopMonitoring() {
        RSTManager.instance.serviceMessenger.unbindFromService()
        rst?.stopMonitoring()
    }

    fun resetCountdown() {
        // Stops what UserGuardDelegate started with serviceMessenger.start on activation, then
        // resets the technology.
        RSTManager.instance.serviceMessenger.stop()
        rst?.reset()
    }

    /**
     * Only this setter accepts null to clear its listener; the other two always take a listener.
     */
    fun setOnEmergencyListener(listener: (() -> Unit)?) {
        onEmergencyListener = listener
    }

    fun setOnCountDownListener(listener: (Int) -> Unit) {
        onCountDownListener = listener
    }

    fun setOnCountDownEnd(listener: () -> Unit) {
        onCountDownEnd = listener
    }
}
