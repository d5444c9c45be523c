package com.fenlevan.scorpionapp.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.settings.softkey.service.SoftKeyConfig
import com.fenlevan.scorpionapp.ui.settings.softkey.service.SoftKeyService
import com.fenlevan.scorpionapp.ui.storage.ResourceProvider
import com.fenlevan.scorpionapp.ui.util.authentication.BiometricAuth
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.FontAwesomeModule
import com.melratec.utils.BaseApp
import com.melratec.utils.Utils
import com.melratec.utils.getDistanceToRSSI
import com.melratec.utils.views.DropdownToast
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Locale

/**
 * The application: framework set-up, then the objects that the Injector hands out.
 */
class App : BaseApp(), ResourceProvider {

    /**
     * The menu while it exists; MenuActivity sets it in onCreate.
     */
    var menu: MenuActivity? = null

    val phoneUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.setApp(this)

        ViewPump.init(ViewPump.builder()
            .addInterceptor(CalligraphyInterceptor(
                CalligraphyConfig.Builder()
                    .setDefaultFontPath(BuildConfig.DEFAULT_FONT)
                    .setFontAttrId(R.attr.fontPath)
                    .build()))
            .build())
        // The icons of DropdownToast
        Iconify.with(FontAwesomeModule())
        DropdownToast.genericError = getString(R.string.login_error_generic)

        Injector.instance = Injector(this)
    }

    /**
     * The activity in front, or null while none is.
     */
    fun getActivity(): Activity? = currentActivity

    @JvmName("isOnBackgroundNow")
    fun isOnBackground(): Boolean = isOnBackground

    /**
     * Sends a broadcast with the given action, each pair becoming an extra.
     */
    fun sendBroadcast(action: String, vararg pairs: Pair<String, Any?>) {
        val intent = Intent(action)
        AnkoInternals.fillIntentArguments(intent, pairs)
        sendBroadcast(intent)
    }

    fun isFingerprintAvailable(): Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)

    fun isBiometricAvailable(): Boolean = BiometricAuth.isAvailable(this)

    companion object {
        @get:JvmName("sharedInstance")
        lateinit var instance: App

        fun getInstance() = instance

        @get:JvmName("sharedVersionString")
        val versionString: String
            get() = "v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"

        fun getVersionString() = versionString

        /**
         * The country of the phone network, else of the SIM, else of the locale, as an upper-case
         * ISO code.
         */
        val countryCode: String
            get() {
                val telephony = instance.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                val code = telephony?.networkCountryIso?.takeIf { it.isNotEmpty() }
                    ?: telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
                    ?: Locale.getDefault().country
                return code.uppercase()
            }

        /**
         * Logs out: the user's data is reset, the soft key stopped and the app started again at
         * the launch screen.
         */
        fun restart() {
            Injector.instance.settings.resetUserData()
            stopSoftKeyService()
            openLaunch()
        }

        /**
         * Opens the launch screen in a new task, closing every other screen.
         */
        fun openLaunch() {
            val intent = Intent(instance, LaunchActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            instance.startActivity(intent)
        }

        fun startSoftKeyService() {
            val settings = Injector.instance.settings
            if (settings.softKey != null && settings.softKeyEnabled) {
                SoftKeyService.start(instance, SoftKeyConfig().apply {
                    key = settings.softKey?.toJSON()?.toString()
                    phoneId = settings.phoneId
                    registration = settings.softKeyRegistration
                    rssiThreshold = settings.rssiThreshold.getDistanceToRSSI()
                    notifications = settings.softKeyNotifications
                })
            }
        }

        fun stopSoftKeyService() {
            SoftKeyService.stop(instance)
        }

        /**
         * Asks, on the activity in front, to turn Bluetooth on for the soft key.
         */
        fun showBluetoothOffAlert() {
            val activity = instance.getActivity() ?: return
            AlertDialog.Builder(activity)
                .setTitle(R.string.start_bluetooth_off_title)
                .setMessage(R.string.start_bluetooth_off_message)
                .setPositiveButton(R.string.start_bluetooth_turn_on) { _, _ ->
                    activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
