/*
 * Tests the app's start-up flows: which screen the launcher opens, login by email and then
 * password, the PIN and biometric lock, and logout. Each test starts a screen with launch or
 * start, follows the activities it starts with next, and checks the screen's type and the values
 * in the shared settings. The login tests use enterEmail, which types an email and taps login.
 * They wait for the password field to expand before they type a password and tap login again. The
 * lock tests use pinOverTheMenu, which logs in, stores the PIN, biometric and lock-on-exit
 * settings, and then opens LaunchActivity.
 */
package com.fenlevan.scorpionapp.ui.login

import android.app.KeyguardManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.awaitAnswers
import com.fenlevan.scorpionapp.awaitUntil
import com.fenlevan.scorpionapp.launch
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.next
import com.fenlevan.scorpionapp.pendingRequests
import com.fenlevan.scorpionapp.start
import com.fenlevan.scorpionapp.tap
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.privacy.PolicyActivity
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.login.pin.PINActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.menu.grid.LogoutMenuItem
import com.fenlevan.scorpionapp.ui.util.views.ValidatedEditText
import com.melratec.installer.landing.InstallerLandingActivity
import com.melratec.utils.ExpandableLinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog

/** The program's start: launch routing, login, PIN lock and the menu. */
@RunWith(FleetTestRunner::class)
class StartTest {
    /**
     * A getter, so each read goes to the current Injector.instance and never keeps an earlier
     * settings object.
     */
    private val settings get() = Injector.instance.settings

    /**
     * Runs before each test, so every test starts from a freshly reset FleetServer.
     */
    @Before
    fun setUp() = FleetServer.reset()

    /**
     * Sets the field's text directly, without typing key events, so the screen only reacts when
     * login is tapped.
     */
    private fun LoginActivity.type(id: Int, text: String) = findViewById<ValidatedEditText>(id).setText(text)
    private fun LoginActivity.tapLogin() = findViewById<Button>(R.id.login).performClick()
    /**
     * The password step counts as shown once its ExpandableLinearLayout is no longer collapsed,
     * which happens only after an email lookup succeeds.
     */
    private fun LoginActivity.passwordShown() = !findViewById<ExpandableLinearLayout>(R.id.passwordContainer).isCollapsed()

    /**
     * Casts the first screen to LoginActivity, so this throws ClassCastException if the launch
     * routes anywhere else. The login tap starts the email lookup, and the screen is returned so
     * the caller can wait for the result.
     */
    private fun enterEmail(email: String): LoginActivity {
        val login = launch() as LoginActivity
        login.type(R.id.email, email)
        login.tapLogin()
        return login
    }

    /** With [pin] (or biometric unlock) and lock on exit, the launcher opens the menu with the PIN screen on top of it. */
    private fun pinOverTheMenu(pin: String? = "1234", biometric: Boolean = false): PINActivity {
        logIn()
        settings.pin = pin
        settings.bioLogin = biometric
        settings.lockOnExit = true
        val launcher = start(LaunchActivity::class.java)
        val screens = listOf(next(launcher), next(launcher))
        assertTrue(screens.any { it is MenuActivity })
        return screens.first { it is PINActivity } as PINActivity
    }

    @Test
    fun aStandInUserLogsInFromTheStartToTheMenu() {
        val login = enterEmail("fleet.manager@mail.example")
        awaitUntil { login.passwordShown() }
        login.type(R.id.password, "Fleet-Pass1")
        login.tapLogin()
        // Login starts its next activity asynchronously, so the test waits until one is queued
        // before taking it with next.
        awaitUntil { shadowOf(login).peekNextStartedActivity() != null }

        // A successful login goes from the login screen to LaunchActivity and then to
        // MenuActivity, and the stored user has the email that was typed.
        val launch = next(login)
        assertTrue(launch is LaunchActivity)
        assertTrue(next(launch) is MenuActivity)
        assertEquals("fleet.manager@mail.example", settings.user!!.email)
    }

    @Test
    fun loginErrorsAreShownAndNoSessionStarts() {
        val unknown = enterEmail("nobody@mail.example")
        // An unknown email stops at the lookup: the no-sites error appears and the password field
        // stays collapsed.
        awaitUntil { unknown.getString(R.string.login_error_no_sites_found) in texts(unknown) }
        assertFalse(unknown.passwordShown())

        val login = enterEmail("fleet.manager@mail.example")
        awaitUntil { login.passwordShown() }
        login.type(R.id.password, "Wrong-Pass1")
        login.tapLogin()
        awaitUntil { login.getString(R.string.login_error_password) in texts(login) }
        // After a wrong password, no token is stored and the login screen has started no activity.
        assertNull(settings.getToken())
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun anEmptyOrMalformedEmailIsRefusedBeforeAnyLookup() {
        // Nothing is awaited here, so the email error must be set right away by the tap itself.
        val login = enterEmail("not an email")
        assertTrue(login.findViewById<ValidatedEditText>(R.id.email).error != null)
        assertFalse(login.passwordShown())
    }

    @Test
    fun aUserWithTwoSitesPicksOne() {
        enterEmail("two.sites@mail.example")
        // An account with two sites gets a site-picking dialog, and its texts are read from the
        // dialog's own window.
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sites = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue("Fleet UK" in sites && "Fleet EU" in sites)
    }

    @Test
    fun aDriverSiteLogsInAsADriver() {
        val login = enterEmail("driver@mail.example")
        awaitUntil { login.passwordShown() }
        // Driver mode is already set by the email lookup, before any password is entered.
        assertTrue(settings.isDriverMode)
        login.type(R.id.password, "Driver-Pass1")
        login.tapLogin()
        awaitUntil { shadowOf(login).peekNextStartedActivity() != null }
        // A driver's login fills settings.driver rather than settings.user.
        assertEquals("driver@mail.example", settings.driver!!.email)
    }

    @Test
    fun forgottenPasswordOpensFromTheLoginScreen() {
        val login = launch() as LoginActivity
        login.findViewById<TextView>(R.id.forgotPassword).performClick()
        assertTrue(next(login) is ForgottenPasswordActivity)
    }

    @Test
    fun theLaunchAsksForThePoliciesNotYetAccepted() {
        // This account still has policies to accept, so launch opens PolicyActivity. The false
        // default of getBooleanExtra makes a missing prompt flag fail the test.
        logIn("two.sites@mail.example", "TwoSites-1")
        val screen = launch()
        assertTrue(screen is PolicyActivity)
        assertEquals(true, screen.intent.getBooleanExtra(PolicyActivity.promptAgreementKey, false))
    }

    @Test
    fun anInstallerGoesToTheInstaller() {
        // Resets FleetServer again on top of setUp, then logs in at the host given as the third
        // argument.
        FleetServer.reset()
        logIn("fitter@mail.example", "Fitter-Pass1", "installer.fleet.telematics.example")
        // Installer mode is set after login but before launch, so the launch routing sees it.
        settings.installerMode = true
        assertTrue(launch() is InstallerLandingActivity)
    }

    @Test
    fun lockOnExitAsksForThePin() {
        val pin = pinOverTheMenu()
        val field = pin.findViewById<ValidatedEditText>(R.id.pin)
        val ok = pin.findViewById<Button>(R.id.okButton)

        // A wrong PIN leaves the lock screen open, and the PIN set by pinOverTheMenu closes it.
        field.setText("9999")
        ok.performClick()
        assertFalse(pin.isFinishing)

        field.setText("1234")
        ok.performClick()
        assertTrue(pin.isFinishing)
    }

    @Test
    fun lockOnExitWithBiometricUnlockAndNoPinAsksForTheFingerprint() {
        // The keyguard is marked secure, and no PIN is stored, so the lock can only be opened with
        // biometrics.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        val lock = pinOverTheMenu(pin = null, biometric = true)
        awaitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }

        // After a failed attempt, the main looper is idled so the failure callback has run before
        // isFinishing is checked.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(lock.isFinishing)

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        awaitUntil { lock.isFinishing }
    }

    @Test
    fun aForgottenPinResetsTheUserDataAndReturnsToLaunch() {
        val pin = pinOverTheMenu()
        // The forgot-PIN tap clears the user and the token at once, checked with no waiting, and
        // starts LaunchActivity.
        pin.findViewById<TextView>(R.id.forgotPin).performClick()
        assertNull(settings.user)
        assertNull(settings.getToken())
        assertTrue(next(pin) is LaunchActivity)
    }

    @Test
    fun logoutFromTheDriverMenuClearsTheSessionAndReturnsToLaunch() {
        // Snapshot of pending requests from before this test's login, handed to awaitAnswers
        // below.
        val earlier = pendingRequests()
        val login = enterEmail("driver@mail.example")
        awaitUntil { login.passwordShown() }
        login.type(R.id.password, "Driver-Pass1")
        login.tapLogin()
        awaitUntil { shadowOf(login).peekNextStartedActivity() != null }
        // Two hops, from the login screen to LaunchActivity and then to MenuActivity. The driver's
        // menu must contain a logout item.
        val menu = next(next(login)) as MenuActivity
        assertTrue(menu.items.any { it is LogoutMenuItem })
        // The menu's requests are answered first, so that no answer arrives after the logout
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // The "broadcast_vehicles" broadcast is read from the application's shadow as the sign
        // that the menu has loaded its vehicles.
        awaitUntil { application.broadcastIntents.any { it.action == "broadcast_vehicles" } }
        awaitAnswers(earlier)

        // In the driver menu, logout clears the token straight away, with no dialog to answer.
        tap(menu, menu.getString(R.string.menu_logout))
        assertNull(settings.getToken())
        // The started LaunchActivity is read from the application's shadow, not from the menu's.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, started.component!!.className)
    }
}
