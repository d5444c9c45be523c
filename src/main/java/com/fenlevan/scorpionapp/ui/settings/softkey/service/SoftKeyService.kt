/*
 * Runs the soft-key Bluetooth controller inside a long-lived service and lets app code configure
 * it from outside. Callers use the companion: start either launches the service with the config as
 * a JSON extra or, if it is already running, sends the config as a package-scoped broadcast, and
 * the other send methods broadcast single settings or requests. onStartCommand builds a fresh
 * SoftKeyBluetoothController, applies the incoming or saved config, starts scanning and registers
 * the receiver that handles later broadcasts. Config, key and phone id are persisted in the
 * "SoftKey" preferences so a sticky restart can recover them.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.lifecycle.LifecycleService

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Key
import com.fenlevan.scorpionapp.ui.settings.softkey.toHexString
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyLogHandler
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyNotifications
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2.BTState
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2.RSSIThresholdChecker
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2.SoftKeyBluetoothController
import com.fenlevan.scorpionapp.ui.util.JLog
import com.melratec.installer.data.hexToByteArray
import com.melratec.utils.getByteArray
import com.melratec.utils.getUIntArray
import com.melratec.utils.isServiceRunning
import com.melratec.utils.registerReceiver

import org.json.JSONObject

class SoftKeyService: LifecycleService() {

    companion object {

        /**
         * Same string as the SoftKeyIntent action, so the receiver registered with it receives the
         * intents built by the send methods.
         */
        const val BROADCAST_KEY = "softKeyService"

        /**
         * Set only by start; until start has run once, broadcast does nothing and every send
         * method is silently dropped.
         */
        private var context: Context? = null

        fun start(packageContext: Context, config: SoftKeyConfig) {
            context = packageContext
            if (!isServiceRunning(packageContext, SoftKeyService::class.java)) {
                SoftKeyLogHandler.addLog(packageContext,"Starting new service")
                val startIntent = Intent(packageContext, SoftKeyService::class.java)
                startIntent.putExtra("config", config.toJSONString())
                // From Android O on, the service is launched through the foreground-start path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    packageContext.startForegroundService(startIntent)
                } else {
                    packageContext.startService(startIntent)
                }
            } else {
                SoftKeyLogHandler.addLog(packageContext,"Service already running")
                val intent = SoftKeyIntent()
                intent.config = config.toJSONString()
                broadcast(intent)
            }
        }

        fun stop(packageContext: Context) {
            packageContext.stopService(Intent(packageContext, SoftKeyService::class.java))
        }

        fun sendRSSIThreshold(rssi: Int) {
            val intent = SoftKeyIntent()
            intent.rssiThreshold = rssi
            broadcast(intent)
        }

        fun sendRequestLog() {
            val intent = SoftKeyIntent()
            // The receiver checks only that this extra is present, so the value 0 carries no
            // meaning; the same holds for requestStatus.
            intent.requestLog = 0
            broadcast(intent)
        }

        fun sendRequestStatus() {
            val intent = SoftKeyIntent()
            intent.requestStatus = 0
            broadcast(intent)
        }

        fun sendNotifications(option: Boolean) {
            val intent = SoftKeyIntent()
            intent.notifications = option
            broadcast(intent)
        }

        private fun broadcast(intent: SoftKeyIntent) {
            context?.let {
                // Restricting the broadcast to this app's package keeps other apps from receiving
                // the config.
                intent.setPackage(it.packageName)
                it.sendBroadcast(intent)
            }
        }
    }

    var bluetoothHelper: SoftKeyBluetoothController? = null

    val sharedPrefs get() = getSharedPreferences("SoftKey", 0)

    override fun onBind(intent: Intent): IBinder? {
        JLog.e("Binded")
        return super.onBind(intent)
    }

    /**
     * Each extra is handled on its own, so one broadcast may carry several settings; a config is
     * applied first and then saved, for the no-extra restart path in onStartCommand.
     */
    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            JLog.e("Service received broadcast:")
            intent.extras?.keySet()?.forEach {
                JLog.e(it)
            }

            val intent = SoftKeyIntent(intent)

            intent.config?.let { config ->
                setConfig(SoftKeyConfig(config))
                JLog.e("Received config broadcast")
                val editor = sharedPrefs.edit()
                editor.putString("config", config)
                editor.apply()
            }

            intent.notifications?.let { option -> bluetoothHelper?.notifications = option }
            intent.rssiThreshold?.let { RSSIThresholdChecker.rssiDBThreshold = it }
            intent.requestLog?.let { bluetoothHelper?.broadcastLog() }
            intent.requestStatus?.let { bluetoothHelper?.broadcastStatus() }
        }
    }

    override fun onCreate() {
        JLog.e("Service created")
        // The foreground notification is shown before super.onCreate, with an empty body that
        // setConfig later fills in.
        SoftKeyNotifications.showForeground(this, applicationContext, "")
        super.onCreate()
    }

    /**
     * Returns false and saves nothing when the decoded tag matches the controller's current tag,
     * compared by hex rendering rather than by array identity. The key JSON must yield a non-null
     * tagKey, or the !! throws.
     */
    private fun setKey(keyJSONString: String): Boolean {
        val key = Key(JSONObject(keyJSONString))
        JLog.e("Received key")
        val tag = getUIntArray(key.tagKey!!.hexToByteArray())
        if (bluetoothHelper?.tagKey?.toHexString() == tag.toHexString()) {
            JLog.e("Tag was the same one that is already in use")
            return false
        }
        bluetoothHelper?.tagKey = tag
        // A key without unitId sets the unit id to 0.
        bluetoothHelper?.unitId = key.unitId ?: 0
        val editor = sharedPrefs.edit()
        editor.putString("key", keyJSONString)
        editor.apply()
        return true
    }

    private fun setPhoneId(phoneId: Int) {
        JLog.e("Received phoneId")
        // The raw Int is persisted, while the controller receives it converted to bytes and then
        // to an unsigned array.
        bluetoothHelper?.phoneId = getUIntArray(getByteArray(phoneId))
        val editor = sharedPrefs.edit()
        editor.putInt("phoneId", phoneId)
        editor.apply()
    }

    /**
     * Only fields present in the config change anything; absent ones leave the current values in
     * place.
     */
    private fun setConfig(config: SoftKeyConfig) {
        config.key?.let {
            setKey(it)
        }
        config.phoneId?.let {
            setPhoneId(it)
        }
        config.registration?.let {
            SoftKeyNotifications.updateForeground(
                applicationContext,
                getString(R.string.soft_key_notification_body).replace("_registration", it)
            )
        }
        config.rssiThreshold?.let { RSSIThresholdChecker.rssiDBThreshold = it }
        config.notifications?.let { bluetoothHelper?.notifications = it }
        // A null controller also fails this check; a connected link is left alone, so a config
        // update does not drop it.
        if (bluetoothHelper?.getState() != BTState.CONNECTED) {
            SoftKeyLogHandler.addLog(this@SoftKeyService,"Restarting BT ${bluetoothHelper?.hashCode() ?: 0} state:${bluetoothHelper?.getState()} connectedTo:${bluetoothHelper?.connectedTracker?.id}")
            bluetoothHelper?.stop()
            bluetoothHelper?.startScan()
        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        SoftKeyLogHandler.addLog(this, "Service successfully started ${android.os.Process.myPid()}")
        // Each start command replaces the controller, so the config below is always applied to the
        // new instance.
        bluetoothHelper?.destroy()
        bluetoothHelper = SoftKeyBluetoothController(this)
        val intent = SoftKeyIntent(intent)
        intent.config?.let {
            setConfig(SoftKeyConfig(it))
            JLog.e("Received config")
            val editor = sharedPrefs.edit()
            editor.putString("config", intent.config)
            editor.apply()
        } ?: run {
            sharedPrefs.getString("config", null)?.let {
                JLog.e("Load config")
                setConfig(SoftKeyConfig(it))
            }
        }
        // Scanning is started again after setConfig, whatever setConfig already did.
        bluetoothHelper?.startScan()
        registerReceiver(this, receiver, listOf(BROADCAST_KEY))

        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        bluetoothHelper?.destroy()
        bluetoothHelper = null
        SoftKeyLogHandler.addLog(this, "Service stopped ${android.os.Process.myPid()}")
        try {
            // unregisterReceiver throws for a receiver that was never registered, which happens
            // when onStartCommand never ran.
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
