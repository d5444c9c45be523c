/*
 * Runs the crash-detection landing screen as the passive view of CrashDetectionPresenter. Button
 * clicks go to the presenter, which calls back to choose the visible container, open follow-up
 * screens, start monitoring and post or clear the ongoing notification. The monitoring object is
 * fetched from the injector's manager on each use, and its emergency listener targets the
 * presenter only while this screen exists. Results from the crash and medical-info screens come
 * back through onActivityResult, told apart by the two request codes, and a partial wake lock is
 * held from onCreate until onDestroy.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.landing

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.info.InfoActivity
import com.fenlevan.scorpionapp.ui.account.medicalinfo.MedicalInfoActivity
import com.fenlevan.scorpionapp.ui.crashdetection.crash.CrashActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.melratec.crashdetection.extensions.sendOngoingNotification
import com.dallarix.realsafetechnology.RSTMode
import com.melratec.utils.FadeableRelativeLayout
import com.melratec.utils.getText
import com.melratec.utils.isVisible
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast

import kotlinx.android.synthetic.main.crash_detection.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread

class CrashDetectionActivity : BaseActivity(), CrashDetectionContract.View {

    /**
     * Built in onCreate, so any presenter call made before onCreate would throw.
     */
    lateinit var presenter: CrashDetectionPresenter

    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * These two codes are the only requests onActivityResult acts on; any other code is ignored.
     */
    private val crashRequestCode = 1
    private val medicalInfoRequestCode = 2

    /**
     * Stays empty until initContainers fills it, so showState hides nothing before then.
     */
    private var containers: ArrayList<FadeableRelativeLayout> = ArrayList()
    private var menuButton = true

    @SuppressLint("InvalidWakeLockTag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crash_detection)
        val manager = Injector.getInstance().rstManager!!
        // This must follow setContentView, because the presenter's constructor calls
        // initContainers and may call showState, and both read the layout's containers.
        presenter = CrashDetectionPresenter(this, manager.crashDetection)
        // onDestroy replaces this listener, so emergencies stop reaching this presenter once the
        // screen is gone.
        manager.crashDetection.setOnEmergencyListener { presenter.emergencyFired() }
        enable.setOnClickListener { presenter.enableCrashDetection() }
        begin.setOnClickListener { presenter.beginCrashDetection() }
        end.setOnClickListener { presenter.endCrashDetection() }
        faqs.setOnClickListener { startActivity<InfoActivity>("type" to "crash_faq") }
        // A partial wake lock keeps the CPU running while the screen is off.
        wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "scorpion:tag")
        // It is acquired with no timeout, so it stays held until onDestroy releases it.
        wakeLock!!.acquire()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // This check runs on every resume, so the testing-mode toast reappears each time the
        // screen returns to the front.
        if (Injector.getInstance().rstManager!!.crashDetection.rstConfiguration.mode == RSTMode.testing) {
            Toast.makeText(this, "Crash Detection is set to test mode, crash alerts won't be sent to the emergency services", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Monitoring outlives this screen: a later emergency opens the crash screen from the app,
        // not from this destroyed activity.
        Injector.getInstance().rstManager?.crashDetection?.setOnEmergencyListener {
            App.getInstance().startActivity(Intent(App.getInstance(), CrashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        wakeLock?.release()
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(this, getString(R.string.crash_detection_title))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK from the crash screen closes this screen too, including
        // RESULT_CANCELED from a back press.
        if (requestCode == crashRequestCode && resultCode != RESULT_OK)
            finish()
        // A successful medical-info entry moves the screen to BEGIN; any other result leaves the
        // state as it was.
        if (requestCode == medicalInfoRequestCode && resultCode == RESULT_OK)
            presenter.medicalInfoAdded()
    }

    override fun initContainers() {
        containers = arrayListOf(
            enableContainer,
            beginContainer,
            endContainer
        )
        containers.forEach {
            it.setVisible(false)
        }
    }

    /**
     * Every visible container is hidden first, so only the requested one is left showing.
     */
    override fun showState(state: CrashDetectionContract.States) {
        containers.forEach {
            if (it.isVisible) {
                it.setVisible(false)
            }
        }
        when (state) {
            CrashDetectionContract.States.ENABLE -> enableContainer?.setVisible(true)
            CrashDetectionContract.States.BEGIN -> beginContainer?.setVisible(true)
            CrashDetectionContract.States.END -> {
                endContainer?.setVisible(true)
                // doAsync immediately hops back with uiThread, so the rotation starts on the UI
                // thread after the current call returns, not inside it.
                doAsync {
                    uiThread {
                        val rotate = AnimationUtils.loadAnimation(this@CrashDetectionActivity, R.anim.rotate)
                        // fillAfter keeps the final rotation applied, and the linear interpolator
                        // gives the spin a constant speed.
                        rotate.fillAfter = true
                        rotate.interpolator = LinearInterpolator()
                        redCircle?.startAnimation(rotate)
                    }
                }
            }
        }
    }

    /**
     * The state is read back from container visibility rather than stored, checked in order
     * ENABLE, BEGIN, END. When nothing is visible, for example after initContainers but before
     * isReady answers, it reports ENABLE.
     */
    override fun currentState(): CrashDetectionContract.States =
        when {
            enableContainer?.isVisible == true -> CrashDetectionContract.States.ENABLE
            beginContainer?.isVisible == true -> CrashDetectionContract.States.BEGIN
            endContainer?.isVisible == true -> CrashDetectionContract.States.END
            else -> CrashDetectionContract.States.ENABLE
        }


    override fun showMenuButton(option: Boolean) {
        menuButton = option
        reloadToolbar()
    }

    override fun openVerify() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.crash_detection_verify_text))
            .setNegativeButton(getString(R.string.crash_detection_verify_close)) { _, _ -> }
            .setPositiveButton(getString(R.string.crash_detection_verify_verify)) { _, _ ->
                browse("https://portal.example/customer/subscription/crash")
            }
            .create()
            .show()
    }

    override fun openMedicalInfo() {
        startActivityForResult<MedicalInfoActivity>(medicalInfoRequestCode)
    }

    /**
     * The presenter treats a false result as an expired subscription and rolls back to ENABLE.
     */
    override fun startMonitoring(onResult: (Boolean) -> Unit) {
        Injector.getInstance().rstManager!!.crashDetection.startMonitoring(this, onResult)
    }

    override fun openCrash() {
        startActivityForResult<CrashActivity>(crashRequestCode)
    }

    override fun isOnBackground(): Boolean = App.getInstance().isOnBackground

    /**
     * A false return makes the presenter abort beginCrashDetection before anything changes, and
     * the warning is shown here.
     */
    override fun checkNotificationsEnabled(): Boolean {
        val check = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if(!check) {
            DropdownToast.showLong(1, R.string.crash_detection_notifications_disabled_warning)
            return false
        }
        return true
    }

    override fun showSubscriptionExpiredError() {
        DropdownToast.showLong(2, R.string.crash_detection_subscription_expired_error)
    }

    override fun showNotification(option: Boolean) {
        if(option) {
            sendOngoingNotification(
                "SAFEANDSOUND",
                R.string.crash_ongoing_notification.getText(),
                R.drawable.icn_crash_notification,
                true,
                "adventure_dallarix_notifications",
                getString(R.string.crash_detection_title)
            )
        } else {
            // cancelAll removes every notification this app has posted, not only the ongoing
            // crash-detection one.
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }
    }
}
