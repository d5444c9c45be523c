/*
 * Persists settings and session data in a StorageProvider under string keys. It also serves the
 * data layer as its cache-time store and its API host and token source, and handles the installer
 * session hooks. Most values are getter and setter pairs over one key. User, driver and
 * verification info are kept as JSON text. The PIN and the first-login and first-refresh flags
 * build their key from the current account holder's id, which depends on driver mode, so the
 * values seen change with the stored user, driver or mode.
 */
package com.fenlevan.scorpionapp.ui.storage

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.common.APIManagerDataProvider
import com.fenlevan.scorpionapp.data.common.local.CacheableStorage
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.models.Key
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.melratec.installer.InstallerAppSessionManager
import com.fenlevan.melratec.crashdetection.models.VerificationInfo
import org.json.JSONObject

class SettingsManager(
        private val storage: StorageProvider,
        private val resources: ResourceProvider
) : CacheableStorage, APIManagerDataProvider, InstallerAppSessionManager {

    /**
     * Chosen once when the manager is built: the fourth style is terrain when useGMaps is set and
     * dark otherwise. Later changes to useGMaps don't change this array.
     */
    val mapStyles = if (useGMaps)
        arrayOf(R.string.account_maps_normal, R.string.account_maps_hybrid, R.string.account_maps_satellite, R.string.account_maps_terrain)
    else
        arrayOf(R.string.account_maps_normal, R.string.account_maps_hybrid, R.string.account_maps_satellite, R.string.account_maps_dark)

    /**
     * Stored under an explicit key. The SettingsBoolean entries below with no key use the property
     * name, e.g. "softKeyEnabled".
     */
    var softKey: Key? by SettingsModel<Key>(storage, null, Key::class.java, "data.softKey")
    var softKeyEnabled by SettingsBoolean(storage, true)
    var softKeyRegistration by SettingsString(storage, null)
    var softKeyNotifications by SettingsBoolean(storage, true)
    var rssiThreshold by SettingsInt(storage, Int.MAX_VALUE, "data.rssiThreshold")
    var phoneId by SettingsNullableInt(storage, null, "data.phoneId")

    /**
     * False when no user is stored, or when its permissions are null or lack the id.
     */
    fun userHasPermissionFor(permissionId: Int): Boolean {
        return user?.permissions?.any { permissionId == it } ?: false
    }

    var bioLogin
        get() = storage.getBoolean("config.pattern_login", false)
        set(value) = storage.setBoolean("config.pattern_login", value)

    /**
     * With no account holder, the nullable access yields the text "null" rather than a Kotlin
     * null.
     */
    val userId: String
        get() = accountHolder?.id.toString()

    /**
     * The driver in driver mode, otherwise the user. It is null when the selected one isn't stored
     * or fails to parse.
     */
    val accountHolder: AccountHolder?
        get() {
            return if (isDriverMode) driver else user
        }

    var user: User?
        get() {
            val user = storage.getString("data.user", null) ?: return null
            // Any parse failure reads as null instead of being thrown.
            return try {
                User(JSONObject(user))
            } catch (e: Exception) {
                null
            }
        }
        set(user) {
            storage.setString("data.user", user?.toJSON()?.toString())
        }

    var driver: Driver?
        get() {
            val driver = storage.getString("data.driver", null) ?: return null
            return try {
                Driver(jsonOf(driver))
            } catch (e: Exception) {
                null
            }
        }
        set(driver) {
            storage.setString("data.driver", driver?.toJSON()?.toString())
        }

    var isDriverMode: Boolean
        get() = storage.getBoolean("settings.is_driver_mode", false)
        set(bool) {
            storage.setBoolean("settings.is_driver_mode", bool)
        }

    var lockOnExit: Boolean
        get() = storage.getBoolean("settings.lock_on_exit", false)
        set(bool) {
            storage.setBoolean("settings.lock_on_exit", bool)
        }

    var fcmToken: String?
        get() = storage.getString("settings.fcm_token", null)
        set(token) = storage.setString("settings.fcm_token", token)

    var stripeId: String?
        get() = storage.getString("settings.stripe_id", null)
        set(token) = storage.setString("settings.stripe_id", token)

    /**
     * Keyed by the current holder's id. With no holder, the getter returns null and the setter
     * does nothing, and switching driver mode switches which PIN is seen.
     */
    var pin: String?
        get() {
            val holder = accountHolder ?: return null
            return storage.getString("user.pin_" + holder.id, null)
        }
        set(pin) {
            val holder = accountHolder ?: return
            storage.setString("user.pin_" + holder.id, pin)
        }

    var isUserFirstLogin: Boolean
        get() {
            // True both when no holder is selected and when the flag was never stored for this
            // holder.
            val holder = accountHolder ?: return true
            return storage.getBoolean("user.alreadyLoggedIn_" + holder.id, true)
        }
        set(isFirstLogin) {
            val holder = accountHolder ?: return
            storage.setBoolean("user.alreadyLoggedIn_" + holder.id, isFirstLogin)
        }

    var isUserFirstRefresh: Boolean
        get() {
            val holder = accountHolder ?: return true
            return storage.getBoolean("user.alreadyRefreshed_" + holder.id, true)
        }
        set(isFirstLogin) {
            val holder = accountHolder ?: return
            storage.setBoolean("user.alreadyRefreshed_" + holder.id, isFirstLogin)
        }
    var logoUrl: String?
        get() = storage.getString("settings.logo_url", null)
        set(logo) = storage.setString("settings.logo_url", logo)

    fun resetUserData() {
        // pin must be cleared before user because its key comes from the account holder. Outside
        // driver mode, clearing user first would leave no holder, so the PIN setter would skip and
        // the PIN would stay stored.
        pin = null
        user = null
        lockOnExit = false
        bioLogin = false
        VehiclesLocalDataSource.invalidateCache(this)
        Injector.getInstance().credentials.removeCredentials()
        setToken(null)
        brand = null
        setAPIUrl("")
        ratsId = null
        verificationInfo = null
    }

    var mapStyle: String
        get() = storage.getString("settings.map_style", resources.getString(R.string.account_maps_normal))!!
        set(value) = storage.setString("settings.map_style", value)

    /**
     * Miles when no user is stored.
     */
    val units: User.DistanceUnits
        get() = user?.distanceUnits ?: User.DistanceUnits.MILES

    fun notificationsEnabled(): Boolean {
        return storage.getBoolean("settings.notifications_enabled", true)
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        storage.setBoolean("settings.notifications_enabled", enabled)
    }

    override fun setCacheTime(tag: String, time: Long) {
        // Each tag gets its own key, e.g. tag "vehicles" uses "settings.vehicles.cache".
        // getCacheTime gives 0 for a tag never timed.
        storage.setLong("settings.$tag.cache", time)
    }

    override fun getCacheTime(tag: String): Long {
        return storage.getLong("settings.$tag.cache", 0L)
    }

    /**
     * -1 when no vehicle is followed.
     */
    var followedVehicleId: Int
        get() = storage.getInt("settings.followed_vehicle", -1)
        set(value) = storage.setInt("settings.followed_vehicle", value)

    // Speed is hidden in the TRAKKING build unless the customer enables it
    val showSpeed: Boolean
        get() = if ("SAFEANDSOUND" == "TRAKKING") {
            user?.customer?.showMapSpeed == true
        } else {
            true
        }

    var ratsId: String?
        get() = storage.getString("settings.rats_id", null)
        set(value) = storage.setString("settings.rats_id", value)

    // Known site names map to short brand identifiers
    var brand: String?
        get() = when (val b = storage.getString("settings.selected_site", null)) {
            "Trakking Adventure" -> "adventure"
            "ScorpionTrack Fleet" -> "fleet"
            else -> b
        }
        set(value) = storage.setString("settings.selected_site", value)

    fun setAPIUrl(url: String) {
        // Recorded as a crash key before storing, so crash reports carry the host in use.
        Analytics.getInstance().setCrashKey("host", url)
        storage.setString("settings.api_url", url)
    }

    override fun getBaseUrl(): String {
        // Falls back only when the key is absent; the empty string stored by resetUserData is
        // returned as is.
        return storage.getString("settings.api_url", null) ?: "api.fleet-tracking.example"
    }

    override fun getToken(): String? {
        return storage.getString("data.token", null)
    }

    fun setToken(token: String?) {
        storage.setString("data.token", token)
    }

    var verificationInfo: VerificationInfo?
        get() {
            val verification = storage.getString("settings.verification_info", null) ?: return null
            // Rebuilt from the text written by toJSONString in the setter.
            return VerificationInfo.fromJSONString(verification)
        }
        set(info) = storage.setString("settings.verification_info", info?.toJSONString())

    var useGMaps: Boolean
        get() = storage.getBoolean("settings.g_maps", false)
        set(value) = storage.setBoolean("settings.g_maps", value)

    var installerMode: Boolean
        get() = storage.getBoolean("installerMode", false)
        set(value) = storage.setBoolean("installerMode", value)

    var showGroups: Boolean
        get() = storage.getBoolean("showsGroups", false)
        set(value) = storage.setBoolean("showsGroups", value)

    /**
     * Compared after the brand getter's mapping, so only a stored "driver" value hides drivers.
     */
    fun getShowDrivers(): Boolean = brand != "driver"
    override fun installerAppLogout() {
        // Cleared before App.restart runs, so the flag is already off by then.
        installerMode = false
        App.restart()
    }

    override fun installerAppTokenExpired() {
        // Without the expired token the launch goes to the login, not to the installer again
        setToken(null)
        App.openLaunch()
    }
}
