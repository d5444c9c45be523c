/*
 * Runs the soft key settings screen, where the user picks a vehicle, gets a key for it and turns
 * the background soft key service on or off. The chosen vehicle comes back as a broadcast to
 * `receiver`, which asks `KeyRepository` for a key, stores it in the shared settings and starts
 * the service. `showState` picks one of three views (no key, pending, enabled). A pending key
 * starts a fixed-rate timer that reloads the key and calls `showState` again until the key is no
 * longer pending. The settings object holds the key, registration, enabled flag, notification flag
 * and RSSI threshold, so they survive between visits.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Key
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.KeyRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.firstWithUnitId
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.map.LocationPermissionChecker
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsLabelRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsSliderRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsSwitchRow
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyLogHandler
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyStatusIntent
import com.fenlevan.scorpionapp.ui.settings.softkey.service.SoftKeyService
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.JLog
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.TextToolbarButton
import com.melratec.installer.data.toHexString
import com.melratec.utils.createEmailOnlyChooserIntent
import com.melratec.utils.getByteArray
import com.melratec.utils.getDistanceToRSSI
import com.melratec.utils.getText as resText
import com.melratec.utils.isPowerSavingEnabled
import com.melratec.utils.randomInt
import com.melratec.utils.registerReceiver
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

import java.util.Timer

import kotlin.concurrent.fixedRateTimer

import org.json.JSONObject

import org.jetbrains.anko.startActivity

class SoftKeyActivity : BaseActivity() {

    var settings = Injector.instance.settings

    /**
     * Every assignment refreshes the vehicle and unit id rows; null shows an empty title and
     * "None" as the unit id.
     */
    var selectedVehicle: Vehicle? = null
        set(value) {
            field = value
            (findViewById<SettingsLabelRow>(R.id.vehicle)).title = value?.registration ?: ""
            (findViewById<SettingsLabelRow>(R.id.unitId)).label.text = value?.unitId?.toString() ?: "None"
        }

    var timer: Timer? = null

    /**
     * Poll period in milliseconds for `startPendingTimer`, so a pending key is checked every five
     * seconds.
     */
    val REFRESH_RATE = 5000L

    /**
     * Both extras are optional: only the ones present in a broadcast change the screen, and the
     * rest keep their last text.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val statusIntent = SoftKeyStatusIntent(intent)
            statusIntent.state?.let {
                val stateText = findViewById<TextView>(R.id.stateText)
                stateText.text = it
            }
            statusIntent.status?.let {
                (findViewById<SettingsLabelRow>(R.id.statusDebug)).subtitle = it
            }
        }
    }

    /**
     * Handles the vehicle chosen on `SelectVehicleActivity`. It removes itself after the first
     * result, so each tap on the vehicle row gets one answer.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            selectedVehicle = Vehicle(JSONObject(intent.extras!!.getString(SelectVehicleActivity.SELECTED_VEHICLE_KEY)!!))
            context.unregisterReceiver(this)
            if (selectedVehicle == null) {
                DropdownToast.showError("Please choose a vehicle first")
                return
            }
            // On success the key, registration and enabled flag are saved together. The service
            // starts only when a key came back, and `showPending` runs either way, which starts
            // polling until the key is ready.
            KeyRepository.generateKey(selectedVehicle!!.id, { key ->
                settings.softKey = key
                settings.softKeyRegistration = selectedVehicle?.registration
                settings.softKeyEnabled = true
                findViewById<SettingsSwitchRow>(R.id.enable).value = true
                key?.let {
                    SoftKeyLogHandler.addLog(App.instance.context, "Calling start service after vehicle has been selected")
                    App.startSoftKeyService()
                }
                showPending()
            }, { error ->
                Analytics.instance.log("soft_key_unsupported_unit", mapOf(
                        "unitId" to selectedVehicle?.unitId.toString()
                ))
                // Shows the server's message when there is one, and otherwise a generic error.
                error.message?.let { DropdownToast.showError(it) } ?: showErrorGeneric()
            })
        }
    }

    /**
     * A null unit id answers at once without the loading view. A failed load also answers null, so
     * the caller cannot tell "not found" from "request failed".
     */
    fun loadSelectedVehicle(unitId: Int?, onLoad: (vehicle: Vehicle?) -> Unit) {

        if (unitId == null) {
            onLoad(null)
            return
        }
        LoadingView.show()
        VehicleRepository.getVehicles({ vehicles ->
            LoadingView.hide()
            onLoad(vehicles.firstWithUnitId(unitId))
        }, {
            LoadingView.hide()
            onLoad(null)
        })
    }

    /**
     * The error flag separates a failed request from a vehicle with no key. On success the result
     * is written to settings even when it is null, which clears the stored key. The registration
     * is read from `selectedVehicle` when the reply arrives.
     */
    fun loadKey(vehicleId: Int?, onLoad: (key: Key?, error: Boolean) -> Unit) {
        if (vehicleId == null) {
            onLoad(null, false)
            return
        }
        LoadingView.show()
        KeyRepository.getKey(vehicleId, { key ->
            LoadingView.hide()
            settings.softKey = key
            settings.softKeyRegistration = selectedVehicle?.registration
            onLoad(key, false)
        }, {
            LoadingView.hide()
            onLoad(null, true)
        })
    }


    /**
     * Sends the delete without waiting: callers clear local state straight away, and a failure
     * only shows a generic error.
     */
    fun deleteKey() {
        KeyRepository.deleteKey(selectedVehicle!!.id, {}, {
            showErrorGeneric()
        })
    }

    // Polls the key until it is no longer pending
    fun startPendingTimer() {
        // showState calls showPending on every pending poll result, so a running timer is kept;
        // restarting it would poll again at once instead of every REFRESH_RATE ms.
        if (timer != null) return
        timer = fixedRateTimer(period = REFRESH_RATE) {
            loadKey(selectedVehicle?.id) { key, error ->
                showState(key)
            }
        }
    }

    /**
     * The pending check comes first because a pending key is also non-null. For example, a key
     * with pending=true goes to `showPending` rather than `showEnabled`. With no key, the phone
     * key row reads just "0x".
     */
    fun showState(key: Key?) {
        when {
            key?.pending == true -> showPending()
            key != null -> showEnabled()
            else -> showEnable()
        }
        (findViewById<SettingsLabelRow>(R.id.phoneKey)).label.text = "0x${key?.tagKey ?: ""}"
    }

    /**
     * Cancelling and clearing the field lets `startPendingTimer` start a fresh timer later.
     */
    fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.soft_key)
        // The phone id is made once, the first time this screen opens, before a key is asked for
        if (settings.phoneId == null) settings.phoneId = randomInt
        (findViewById<SettingsLabelRow>(R.id.phoneId)).label.text = "0x" + getByteArray(settings.phoneId!!).toHexString()
        (findViewById<TextView>(R.id.version)).text = App.versionString
        // `statusReceiver` stays registered for the whole life of the screen and is removed in
        // `onDestroy`.
        registerReceiver(this, statusReceiver, listOf("softKeyServiceLog"))
        LocationPermissionChecker(this, {}, {})

        findViewById<LinearLayout>(R.id.debugContainer).setVisible(true)

        // Draws the stored key first so the screen has a state before any network reply.
        val initialState = settings.softKey
        JLog.e(initialState?.toJSON().toString())
        showState(initialState)

        // Only when a key is stored does the screen look up its vehicle by the key's unit id and
        // fetch a fresh copy of the key. On a fetch error the stored state stays on screen.
        initialState?.let { initialKey ->
            loadSelectedVehicle(initialKey.unitId) { vehicle ->
                selectedVehicle = vehicle
                loadKey(vehicle?.id) { key, error ->
                    if (!error)
                        showState(key)
                }
            }
        }

        // The receiver is registered after the picker starts, and only on this path, which is why
        // `onDestroy` tolerates it being absent.
        findViewById<SettingsLabelRow>(R.id.vehicle).setOnClickListener {
            startActivity<SelectVehicleActivity>()
            registerReceiver(this, receiver, listOf("broadcast_vehicle_selected"))
        }
        findViewById<RelativeLayout>(R.id.powerSavingAlert).setVisible(isPowerSavingEnabled())
        findViewById<SettingsSwitchRow>(R.id.notifications).value = settings.softKeyNotifications
        findViewById<SettingsSwitchRow>(R.id.notifications).setOnCheckedChangeListener {
            settings.softKeyNotifications = it
            SoftKeyService.sendNotifications(it)
        }
        // With no selected vehicle there is nothing to remove, so the screen just resets to the
        // no-key view.
        findViewById<RelativeLayout>(R.id.disable).setOnClickListener {
            if (selectedVehicle == null) {
                showEnable()
                return@setOnClickListener
            }
            val dialog = FormDialog(titleId = R.string.soft_key_delete_title)
            dialog.addText(resText(R.string.soft_key_delete_message))
            // This button clears the key locally and stops the service, but does not call
            // `deleteKey`, so the key is kept on the server.
            dialog.addButton(R.string.soft_key_delete_no, colorId = R.color.fleet_red) {
                settings.softKey = null
                settings.softKeyRegistration = null
                SoftKeyLogHandler.addLog(App.instance.context, "Calling stop service after user DEACTIVATED key")
                App.stopSoftKeyService()
                showEnable()
                dialog.close()
            }
            // This button also deletes the key on the server, then clears the same local state as
            // the other button.
            dialog.addButton(R.string.soft_key_delete_yes, colorId = R.color.md_black_1000) {
                deleteKey()
                settings.softKey = null
                settings.softKeyRegistration = null
                SoftKeyLogHandler.addLog(App.instance.context, "Calling stop service after user DEACTIVATED and REMOVED key")
                App.stopSoftKeyService()
                showEnable()
                dialog.close()
            }
            dialog.show()
        }
        // The saved value is applied before the listener is attached, so restoring it does not
        // resend a threshold to the service. A stored `Int.MAX_VALUE` is clamped by `SeekBar` to
        // the slider's maximum.
        findViewById<SettingsSliderRow>(R.id.rssiSlider).slider.progress = settings.rssiThreshold
        findViewById<SettingsSliderRow>(R.id.rssiSlider).slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The last slider step means no distance limit
                val threshold = if (progress == 15) Int.MAX_VALUE else progress
                JLog.e("Setting $threshold")
                // The service receives the threshold as converted by `getDistanceToRSSI`, while
                // settings keep the slider value (or `Int.MAX_VALUE`).
                SoftKeyService.sendRSSIThreshold(threshold.getDistanceToRSSI())
                settings.rssiThreshold = threshold
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // As with the slider, the stored state is set before this listener exists, so restoring it
        // does not start or stop the service.
        findViewById<SettingsSwitchRow>(R.id.enable).value = settings.softKeyEnabled
        findViewById<SettingsSwitchRow>(R.id.enable).setOnCheckedChangeListener {
            settings.softKeyEnabled = it

            if (it) {
                SoftKeyLogHandler.addLog(App.instance.context, "Calling start service after ENABLE switch is ON")
                Analytics.instance.log("soft_key_enabled", mapOf(
                        "unitId" to selectedVehicle?.unitId.toString()
                ))
                App.startSoftKeyService()
            } else {
                SoftKeyLogHandler.addLog(App.instance.context, "Calling stop service after ENABLE switch is OFF")
                Analytics.instance.log("soft_key_disabled", mapOf(
                        "unitId" to selectedVehicle?.unitId.toString()
                ))
                App.stopSoftKeyService()
            }
        }
        // Asks the running service for its current status once the screen is set up.
        SoftKeyService.sendRequestStatus()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Polling is stopped as well, so the timer does not keep loading keys after the screen is
        // gone.
        unregisterReceiver(statusReceiver)
        // The vehicle receiver is only registered while a selection is awaited.
        try { unregisterReceiver(receiver) } catch (e: IllegalArgumentException) {}
        stopTimer()
    }

    /**
     * Resets to the no-key view: the enable switch and slider are disabled, the delete row is
     * hidden, and any polling stops.
     */
    fun showEnable() {
        findViewById<RelativeLayout>(R.id.disable).setVisible(false)
        findViewById<SettingsLabelRow>(R.id.vehicle).arrowVisible = true
        findViewById<LinearLayout>(R.id.pendingContainer).setVisible(false)
        findViewById<TextView>(R.id.subtitle).text = resText(R.string.soft_key_title)
        findViewById<TextView>(R.id.stateText).text = "Select a vehicle"
        findViewById<SettingsSwitchRow>(R.id.enable).isEnabled = false
        findViewById<SettingsSliderRow>(R.id.rssiSlider).isEnabled = false
        (findViewById<SettingsLabelRow>(R.id.vehicle)).title = resText(R.string.select_vehicle_title)
        stopTimer()
    }

    /**
     * Changes only the pending container. The other rows keep whatever the previous view left.
     */
    fun showPending() {
        findViewById<LinearLayout>(R.id.pendingContainer).setVisible(true)
        startPendingTimer()
    }

    /**
     * The vehicle title comes from the saved registration rather than `selectedVehicle`, so it
     * shows even before the vehicle lookup finishes.
     */
    fun showEnabled() {
        findViewById<SettingsLabelRow>(R.id.vehicle).arrowVisible = false
        findViewById<RelativeLayout>(R.id.disable).setVisible(true)
        findViewById<LinearLayout>(R.id.pendingContainer).setVisible(false)
        findViewById<SettingsSwitchRow>(R.id.enable).isEnabled = true
        findViewById<SettingsSliderRow>(R.id.rssiSlider).isEnabled = true
        findViewById<TextView>(R.id.subtitle).text = resText(R.string.soft_key_enabled)
        findViewById<SettingsLabelRow>(R.id.vehicle).title = settings.softKeyRegistration ?: ""
        stopTimer()
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(
                this,
                resText(R.string.menu_soft_key),
                BackToolbarButton(this),
                TextToolbarButton("Log") { startActivity<SoftKeyLogActivity>() })
    }

    /**
     * The log file is shared through `FileProvider`, whose authority here is the package name plus
     * ".provider". It must match the provider declared for the app, or `getUriForFile` throws.
     */
    fun showEmailShare() {
        val context = this
        val logFile = SoftKeyLogHandler.getLogFile(context)
        val uri = FileProvider.getUriForFile(
                context,
                applicationContext.packageName.toString() + ".provider",
                logFile
        )
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("softkey-feedback@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, resText(R.string.soft_key_feedback_email_subject))
        intent.putExtra(Intent.EXTRA_TEXT, resText(R.string.soft_key_feedback_email_body))
        startActivity(intent.createEmailOnlyChooserIntent(context, "Send via email"))
    }
}
