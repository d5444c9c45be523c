/*
 * Drives crash detection end to end under Robolectric. Before each test, setUp resets FleetServer
 * and logs in, then builds one RSTService, binds it for the app and adds a shadow accelerometer to
 * the SensorManager. The helpers build on each other in order: subscribe and saveMedicalData
 * prepare server and local state, crashDetection opens the landing screen, monitoring begins and
 * waits for the service's notification, and crash shakes the sensor until CrashActivity is
 * requested. Subscriptions, SMS codes and raised alerts are read and written through the server's
 * double-underscore paths. The timestamp in eventTime keeps growing across shakes within one test.
 */
package com.fenlevan.scorpionapp.ui.crashdetection

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType
import com.dallarix.realsafetechnology.RSTMedicalData
import com.fenlevan.melratec.crashdetection.RSTService
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.awaitUntil
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.next
import com.fenlevan.scorpionapp.start
import com.fenlevan.scorpionapp.tap
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.info.InfoActivity
import com.fenlevan.scorpionapp.ui.account.medicalinfo.MedicalInfoActivity
import com.fenlevan.scorpionapp.ui.crashdetection.crash.CrashActivity
import com.fenlevan.scorpionapp.ui.crashdetection.landing.CrashDetectionActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowTextToSpeech
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Crash detection: enabling it, the medical information, monitoring, a crash and its alert. */
@RunWith(FleetTestRunner::class)
class CrashDetectionTest {
    /**
     * These are getters, so each read reaches the current application, Injector instance and main
     * looper rather than values captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = Injector.instance.settings
    private val mainLooper get() = shadowOf(Looper.getMainLooper())
    /**
     * A sensor made per test instance; setUp registers it so that shake can address its events to
     * it.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    /**
     * The nanosecond time of the last sent reading. shake adds 20 ms per reading and the value is
     * never reset, so each later shake continues after the earlier ones.
     */
    private var eventTime = 0L
    private lateinit var service: RSTService

    @Before
    fun setUp() {
        // Clearing the server first keeps subscriptions, alerts and SMS codes from an earlier test
        // out of this one.
        FleetServer.reset()
        logIn()
        settings.ratsId = "RATS-101"
        // Location is granted up front so that no permission request interrupts monitoring.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric hands bindService a binder made beforehand, so onBind gets the texts here.
        service = Robolectric.buildService(RSTService::class.java).create().get()
        // onBind is called directly with the ttsText extra. It is the same string that the
        // countdown test later expects to be spoken.
        val binder = service.onBind(Intent().putExtra("ttsText", app.getString(R.string.crash_tts_text)))
        // Any bindService to RSTService's component now gets this binder, so the app and the test
        // share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RSTService::class.java), binder)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(accelerometer)
    }


    /**
     * Stops the shared service after each test, so it does not carry into the next one.
     */
    @After
    fun stopSounds() { if (::service.isInitialized) service.stop() }

    /**
     * Sends one JSON request to the server's host, writing a body only when one is given. Any
     * status other than 200 throws with the method, path and code; otherwise the reply is parsed
     * as a JSON object.
     */
    private fun server(method: String, path: String, body: JSONObject? = null): JSONObject {
        val connection = URL("https://payments.telematics.example/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // check throws IllegalStateException. The SMS poll below catches it and treats it as "not
        // there yet".
        check(connection.responseCode == 200) { "$method $path: ${connection.responseCode}" }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    private fun subscribe() {
        // Needs settings.accountHolder, which logIn in setUp provides; the subscription is tied to
        // that user and this app's package.
        server("POST", "__subscriptions", JSONObject().put("user", settings.accountHolder!!.id).put("package", BuildConfig.APPLICATION_ID))
    }

    private fun alerts(): JSONArray = server("GET", "__emergency_alerts").getJSONArray("data")

    /**
     * Writes medical data straight into rstManager's settings, skipping the form and its SMS
     * check. The phone is the one the countdown test later finds on the raised alert.
     */
    private fun saveMedicalData() {
        Injector.instance.rstManager!!.settings.medicalData = RSTMedicalData().apply {
            phoneNumber = "+447700900123"
            // values().first() takes the first declared blood type and diabetic type.
            bloodType = RSTBloodType.values().first()
            diabetic = RSTDiabeticType.values().first()
            medications = "None"
            allergies = "Penicillin"
            other = ""
        }
    }

    /**
     * isShown is true only when the view and every ancestor are visible, so a hidden container
     * reads false even if the view itself is VISIBLE.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).isShown

    private fun crashDetection(): CrashDetectionActivity {
        val screen = start(CrashDetectionActivity::class.java)
        // The landing screen fills in asynchronously. It is ready once either the enable container
        // or the begin container shows, depending on the stored state.
        awaitUntil { shown(screen, R.id.enableContainer) || shown(screen, R.id.beginContainer) }
        return screen
    }

    /** Starts monitoring from the crash detection screen, with a subscription and medical data. */
    private fun monitoring(): CrashDetectionActivity {
        // Both the subscription and the medical data must exist before begin is tapped.
        subscribe()
        saveMedicalData()
        val screen = crashDetection()
        tap(screen, screen.getString(R.string.crash_detection_begin))
        // Also waiting for the notification means the service has started before the test moves
        // on.
        awaitUntil { shown(screen, R.id.endContainer) && ongoingNotification() != null }
        return screen
    }

    /**
     * Returns null when no notification is active, which the end-of-monitoring test relies on.
     */
    private fun ongoingNotification() = app.getSystemService(NotificationManager::class.java).activeNotifications.firstOrNull()

    /** Accelerometer readings of [g] m/s² for [seconds], 50 a second, through the sensor shadow. */
    private fun shake(g: Float, seconds: Double) {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // One reading per 20 ms, plus one. For example, shake(25f, 0.5) sends 25 + 1 = 26 readings
        // and shake(40f, 0.04) sends 2 + 1 = 3.
        repeat((seconds * 50).toInt() + 1) {
            eventTime += 20_000_000L
            // All acceleration is on x and the other axes are 0, so the reading's magnitude is
            // exactly g.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(eventTime).setValues(floatArrayOf(g, 0f, 0f)).build())
        }
    }

    /** Gives what the user guard hands to a background thread the time to come back. */
    private fun settle() {
        // The sleep gives background work real time to finish, and idle then runs what it posted
        // to the main thread. Without both, a "nothing started" assertion could pass only because
        // the event had not arrived yet.
        Thread.sleep(500)
        mainLooper.idle()
    }

    private fun crash(screen: CrashDetectionActivity): CrashActivity {
        // 25 m/s² for half a second is the impact these tests treat as a crash.
        shake(25f, 0.5)
        // The user guard's events reach the screens through a background hop (doAsync/uiThread).
        awaitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // next builds the activity from the intent the screen started, which must be
        // CrashActivity.
        return next(screen) as CrashActivity
    }

    @Test
    fun withoutASubscriptionEnablingStopsAtTheSubscriptionDialog() {
        // Without a subscription, enable shows the verify dialog and launches nothing; the FAQ
        // link still opens InfoActivity.
        val screen = crashDetection()
        assertTrue(shown(screen, R.id.enableContainer))
        tap(screen, screen.getString(R.string.crash_detection_enable))
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(screen.getString(R.string.crash_detection_verify_text), message)
        // No activity has been started at this point, so the next call below gets the FAQ's
        // screen.
        assertNull(shadowOf(screen).peekNextStartedActivity())

        tap(screen, screen.getString(R.string.crash_detection_faqs))
        assertTrue(next(screen) is InfoActivity)
    }

    @Test
    fun aSubscriberWithoutMedicalDataFillsTheFormAndVerifiesThePhoneBySms() {
        subscribe()
        val screen = crashDetection()
        tap(screen, screen.getString(R.string.crash_detection_enable))
        awaitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val form = next(screen) as MedicalInfoActivity

        // The country code and the local number with its leading 0 are typed separately. The saved
        // phone checked below is +447700900123, so the leading 0 is dropped when they are joined.
        form.findViewById<EditText>(R.id.countryCode).setText("44")
        form.findViewById<EditText>(R.id.phone).setText("07700900123")
        form.findViewById<EditText>(R.id.allergies).setText("Penicillin")
        tap(form, form.getString(R.string.medical_info_send_code))
        var code: String? = null
        // Polls the server's SMS record for +447700900123 (the + is URL-encoded as %2B). The catch
        // turns an unsent code or a failed request into null, so awaitUntil keeps trying.
        awaitUntil { code = try { server("GET", "__sms?phone=%2B447700900123").getJSONObject("data").getString("code") } catch (e: Exception) { null }; code != null }
        form.findViewById<EditText>(R.id.code).setText(code)
        tap(form, form.getString(R.string.medical_info_verify))
        awaitUntil { form.getString(R.string.medical_info_verified) in texts(form) }
        form.findViewById<CheckBox>(R.id.tosCheckbox).isChecked = true
        tap(form, form.getString(R.string.medical_info_save))

        assertTrue(form.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertEquals("Penicillin", Injector.instance.rstManager!!.settings.medicalData!!.allergies)
        assertEquals("+447700900123", Injector.instance.rstManager!!.settings.medicalData!!.phoneNumber)
        // Robolectric does not deliver activity results by itself. The form's RESULT_OK is handed
        // back by hand, after which the landing screen shows begin.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertTrue(shown(screen, R.id.beginContainer))
    }

    @Test
    fun theMedicalFormRefusesUntickedTermsAndUnverifiedPhones() {
        val form = start(MedicalInfoActivity::class.java)
        // Saving an empty form is refused first for the unticked terms.
        tap(form, form.getString(R.string.medical_info_save))
        awaitUntil { form.getString(R.string.medical_info_accept_tos_error) in texts(form) }

        form.findViewById<CheckBox>(R.id.tosCheckbox).isChecked = true
        form.findViewById<EditText>(R.id.countryCode).setText("44")
        form.findViewById<EditText>(R.id.phone).setText("7700900123")
        tap(form, form.getString(R.string.medical_info_send_code))
        form.findViewById<EditText>(R.id.code).setText("000000x")
        // The code given is refused as wrong. With the phone unverified, save is refused again
        // even though the terms are now ticked.
        tap(form, form.getString(R.string.medical_info_verify))
        awaitUntil { form.getString(R.string.medical_info_wrong_code) in texts(form) }
        tap(form, form.getString(R.string.medical_info_save))
        awaitUntil { form.getString(R.string.medical_info_wrong_verification_error) in texts(form) }

        assertFalse(form.isFinishing)
        // Nothing was saved, so the medical data is still null.
        assertNull(Injector.instance.rstManager!!.settings.medicalData)
    }

    @Test
    fun withASubscriptionAndMedicalDataMonitoringStartsAndEnds() {
        val screen = monitoring()
        // nextStartedService takes the first recorded service start, which must be RSTService.
        assertEquals(RSTService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(screen.getString(R.string.crash_ongoing_notification), shadowOf(ongoingNotification()!!.notification).contentText)

        tap(screen, screen.getString(R.string.crash_detection_end))
        assertTrue(shown(screen, R.id.beginContainer))
        assertNull(ongoingNotification())
        assertEquals(RSTService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // After monitoring ends, a crash-strength shake followed by settle must start no screen.
        shake(25f, 0.5)
        settle()
        assertNull(shadowOf(screen).peekNextStartedActivity())
    }

    @Test
    fun withNotificationsOffMonitoringDoesNotBegin() {
        subscribe()
        saveMedicalData()
        // With notifications disabled on the shadow, begin shows a warning, keeps the begin
        // container and starts no service.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val screen = crashDetection()
        tap(screen, screen.getString(R.string.crash_detection_begin))
        awaitUntil { screen.getString(R.string.crash_detection_notifications_disabled_warning) in texts(screen) }
        assertTrue(shown(screen, R.id.beginContainer))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun anImpactStartsTheCountdownWhoseEndRaisesTheAlert() {
        val screen = monitoring()
        val crash = crash(screen)
        assertTrue(shown(crash, R.id.countdownContainer))
        // The service speaks once the speech engine (here the test) reports it ready.
        awaitUntil { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        // The engine's init callback is fired by hand with SUCCESS, which lets the service speak
        // the bound text.
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        speech.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(app.getString(R.string.crash_tts_text), speech.lastSpokenText)
        // The clock is stepped until each state shows: drawn frames move it on a little too.
        for (left in 119 downTo 110) {
            mainLooper.idleFor(Duration.ofSeconds(1))
            awaitUntil { mainLooper.idleFor(Duration.ofMillis(15)); crash.findViewById<TextView>(R.id.secondsLeft).text.toString() == "$left" }
        }
        // After the ten stepped seconds, 109 more take the clock past the countdown; 100 ms idles
        // follow until the result container shows.
        mainLooper.idleFor(Duration.ofSeconds(109))
        awaitUntil { mainLooper.idleFor(Duration.ofMillis(100)); shown(crash, R.id.resultContainer) }
        // Exactly one alert must reach the server, and it carries the phone saved by
        // saveMedicalData.
        awaitUntil { alerts().length() == 1 }
        assertEquals("+447700900123", alerts().getJSONObject(0).getString("phone"))

        tap(crash, crash.getString(R.string.crash_call))
        assertEquals(Intent.ACTION_CALL, shadowOf(crash).nextStartedActivity.action)
    }

    @Test
    fun theOrdinaryMovementsOfAJourneyRaiseNoAlert() {
        val screen = monitoring()
        // Resting gravity (9.8), a 40 m/s² spike of three readings (40 ms) and 17.5 m/s² for two
        // seconds; none of these may open CrashActivity.
        shake(9.8f, 1.0)
        shake(40f, 0.04)
        shake(9.8f, 1.0)
        shake(17.5f, 2.0)
        settle()
        assertNull(shadowOf(screen).peekNextStartedActivity())
    }

    @Test
    fun imOkCancelsTheCountdownAndMonitoringGoesOn() {
        val screen = monitoring()
        val crash = crash(screen)
        tap(crash, crash.getString(R.string.crash_ok))
        assertTrue(crash.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(crash).resultCode)

        // 130 s runs past the countdown the alert test steps through; no alert may be sent.
        mainLooper.idleFor(Duration.ofSeconds(130))
        settle()
        assertEquals(0, alerts().length())
        assertTrue(shown(screen, R.id.endContainer))
        // A second impact still opens CrashActivity, so monitoring stayed on after the cancel.
        assertTrue(crash(screen) is CrashActivity)
    }
}
