/*
 * Runs the crash countdown screen. Listeners on the shared crash detection object move the
 * progress bar and seconds label, and tell the presenter when the countdown ends. The presenter
 * switches views through showState and close. onDestroy swaps in empty listeners.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.crash

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.setVisible
import kotlinx.android.synthetic.main.crash_detection_crash.*
import org.jetbrains.anko.makeCall

class CrashActivity : BaseActivity(), CrashContract.View {


    lateinit var presenter: CrashPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crash_detection_crash)

        // The `!!` throws if rstManager is null, so it must be set before this screen starts.
        val crashDetection = Injector.getInstance().rstManager!!.crashDetection
        presenter = CrashPresenter(this, crashDetection)

        progressBar.rotation = 270.toFloat()
        progressBar.progress = 0
        secondsLeft.text = getString(R.string.crash_default_seconds)

        crashDetection.setOnCountDownListener {
            // Treats 120 as the full count. With it = 90 and max 100, progress is 30/120 × 100 =
            // 25, so the bar fills as the count falls.
            progressBar.progress = (120 - it).toFloat().div(120.0).times(progressBar.max).toInt()
            secondsLeft.text = it.toString()
        }

        crashDetection.setOnCountDownEnd {
            presenter.countDownFinished()
        }

        okButton.setOnClickListener { _ ->
            presenter.cancelCountdown()
        }

        // cancelAll removes every notification this app has posted, not only crash ones.
        clearButton.setOnClickListener {
            (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            finish()
        }

        callButton.setOnClickListener {
            makeCall("999")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Crash detection outlives this screen, so its countdown listeners let go of it.
        Injector.getInstance().rstManager?.crashDetection?.setOnCountDownListener { }
        Injector.getInstance().rstManager?.crashDetection?.setOnCountDownEnd { }
    }

    override fun toolbar(): CustomToolbar? = CustomToolbar(this, getString(R.string.crash_detection_title))

    override fun showState(state: CrashContract.State) {
        // COUNTDOWN and END each show one container, and any other state hides both.
        countdownContainer.setVisible(state == CrashContract.State.COUNTDOWN)
        resultContainer.setVisible(state == CrashContract.State.END)
    }

    override fun close() {
        // RESULT_OK tells the launching screen this one closed through the presenter.
        setResult(Activity.RESULT_OK)
        finish()
    }

    // Back press is ignored on this screen.
    override fun onBackPressed() {

    }

}
