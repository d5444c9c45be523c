package com.fenlevan.scorpionapp

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenlevan.scorpionapp.data.common.APITaskQueue
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.squareup.picasso.PicassoProvider
import host.AndroidKeyStoreStandIn
import org.junit.Assert.fail
import org.junit.runners.model.FrameworkMethod
import org.junit.runners.model.Statement
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.Socket
import java.net.URL
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

/**
 * Robolectric, with what the host stands in for: the device's key store and the fleet server.
 */
class FleetTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        AndroidKeyStoreStandIn.install()
        FleetServer.start()
    }

    /** After each test, its requests are answered, so that no answer reaches the next test's app. */
    override fun getHelperTestRunner(bootstrappedTestClass: Class<*>) = object : HelperTestRunner(bootstrappedTestClass) {
        override fun methodInvoker(method: FrameworkMethod, test: Any): Statement {
            val body = super.methodInvoker(method, test)
            val support = bootstrappedTestClass.classLoader.loadClass("com.fenlevan.scorpionapp.FleetTestRunnerKt")
            return object : Statement() {
                override fun evaluate() {
                    val earlier = support.getMethod("pendingRequests").invoke(null)
                    body.evaluate()
                    support.getMethod("awaitAnswers", Set::class.java).invoke(null, earlier)
                }
            }
        }
    }

    /** The native Chaskey library binds to one class loader: all sandboxes share its class. */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("com.fenlevan.scorpionapp.ui.settings.softkey.Chaskey").build()
}

/**
 * The fleet server stand-in (stubs/server), started once for the test run. Its journeys fall at
 * set hours of the days before today, so the run takes the zone of the stand-in it starts, whose
 * clock reads 14:00 to 14:59 at the start: today's journeys have ended whatever the hour of the run.
 */
object FleetServer {
    private const val HOST = "api2.fleet.telematics.example"
    private val offset = ((14 - LocalTime.now(ZoneOffset.UTC).hour + 24) % 24).let { if (it > 14) it - 24 else it }

    fun start() {
        if (listening()) return
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)))
        val process = ProcessBuilder("bash", "stubs/server/run.sh")
            .apply { environment()["FLEET_ADDRESS"] = address() }
            .apply { environment()["TZ"] = "FLEET" + (if (offset > 0) "-" else "+") + Math.abs(offset) }
            .redirectErrorStream(true).redirectOutput(File("target/fleet-server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(100) { if (listening()) return; Thread.sleep(200) }
        error("the fleet server stand-in did not start: see target/fleet-server.log")
    }

    /** Reloads the stand-in's data file, dropping what earlier tests changed. */
    fun reset() {
        start()
        val connection = URL("https://$HOST/__reset").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        check(connection.responseCode == 200)
    }

    /** The address stubs/hosts gives the fleet hosts: the stand-in listens there. */
    private fun address() = InetAddress.getByName(HOST).hostAddress

    private fun listening() = try { Socket(address(), 443).close(); true } catch (e: Exception) { false }
}

private val requests = APITaskQueue::class.java.getDeclaredField("requests").apply { isAccessible = true }

/** The app's queued requests: the queue outlives each test's app, with what earlier tests left. */
fun pendingRequests() = (requests.get(APITaskQueue.instance) as List<*>).toSet()

/** Runs the main looper until the requests queued since [earlier] are answered, for 15 s at most. */
fun awaitAnswers(earlier: Set<*>) {
    val deadline = System.currentTimeMillis() + 15000
    while ((pendingRequests() - earlier).isNotEmpty() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Runs the main looper until the callback that [start] is handed is called. */
fun <T> await(start: ((T) -> Unit) -> Unit): T {
    val results = mutableListOf<T>()
    start { results.add(it) }
    awaitUntil { results.isNotEmpty() }
    return results.first()
}

/** Runs the main looper, as the server stand-in answers, until [done] holds. */
fun awaitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > deadline) fail("not done in time")
        Thread.sleep(10)
    }
}

/** Logs in through the app's own repository, as the login screen does for a one-site user. */
fun logIn(email: String = "fleet.manager@mail.example", password: String = "Fleet-Pass1", apiHost: String = "api2.fleet.telematics.example") {
    Injector.instance.settings.setAPIUrl(apiHost)
    check(await<AuthRepository.LoginStatus> { done -> AuthRepository.login(email, password) { status, _ -> done(status) } } == AuthRepository.LoginStatus.success)
}

private var providersOf: Application? = null

/**
 * Starts [activity] as Android would (created, started, resumed, shown), with the content
 * providers of the manifest in place (this Robolectric leaves them out).
 */
fun <T : Activity> start(activity: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), activity)): T {
    if (providersOf !== RuntimeEnvironment.getApplication()) {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        providersOf = RuntimeEnvironment.getApplication()
    }
    return Robolectric.buildActivity(activity, intent).setup().get()
}

/** Starts the activity that [from] asked for last, failing when it asked for none. */
fun next(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity ?: fail("${from.javaClass.simpleName} started nothing") as Nothing
    val component = intent.component ?: fail("${from.javaClass.simpleName} started $intent") as Nothing
    return start(Class.forName(component.className) as Class<Activity>, intent)
}

/** The program's start: the launcher, then each screen it routes to, in turn. */
fun launch(): Activity {
    var activity: Activity = start(LaunchActivity::class.java)
    while (shadowOf(activity).peekNextStartedActivity()?.component != null) activity = next(activity)
    return activity
}

/** Touches the toolbar's right button of [activity], as a finger would (it acts on the lift). */
fun tapToolbarRight(activity: Activity) {
    val button = activity.findViewById<View>(R.id.rightContainer)
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
}

/** Taps the view showing [text], or the nearest of its parents that takes taps. */
fun tap(activity: Activity, text: String) {
    var view: View? = find(activity.window.decorView) { it is TextView && it.text.toString() == text && it.isShown }
        ?: fail("no \"$text\" on ${activity.javaClass.simpleName}") as Nothing
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    (view ?: fail("\"$text\" takes no tap") as Nothing).performClick()
}

private fun find(view: View, match: (View) -> Boolean): View? = when {
    match(view) -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
    else -> null
}

/** [view] and the views inside it that are of type [T]. */
inline fun <reified T : View> views(view: View): List<T> = allViews(view).filterIsInstance<T>()

fun allViews(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: listOf())

/** The texts that [activity] shows. */
fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

/** The texts that [view] and its children show. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> listOf()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> listOf()
}
