/*
 * Displays the soft-key log and lets the user share or clear it. On create, the whole log is read
 * from SoftKeyLogHandler into a text view, and later lines are appended as they arrive in
 * "softKeyServiceLog" broadcasts. The share button first logs permission and device details, then
 * offers the log file to other apps through a FileProvider URI. A floating "go down" button
 * scrolls to the end and is visible only while the view is not at the bottom. The toolbar's Clear
 * button empties both the view and the handler.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyLogHandler
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.TextToolbarButton
import com.melratec.utils.getStringOrNull
import com.melratec.utils.registerReceiver
import com.melratec.utils.setVisible

class SoftKeyLogActivity: BaseActivity() {

    var settings: SettingsManager = Injector.instance.settings

    /**
     * Broadcasts without a "log" extra are ignored. Text is appended with no separator, so any
     * line break must already be in the extra.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val log = intent.getStringOrNull("log")
            if (log != null) {
                val label: TextView = findViewById(R.id.textView)
                label.append(log)
            }
        }
    }

    /**
     * readLog delivers the text through a callback, and runOnUiThread makes sure the view is
     * touched only on the main thread.
     */
    fun updatedLog() {
        SoftKeyLogHandler.readLog(this) { log ->
            runOnUiThread {

                val labelText: TextView = findViewById(R.id.textView)

                // Only lengths are compared. A 120-character log with 120 characters already shown
                // leaves the view as it is, and any other length replaces the whole text.
                if (labelText.text.length != log.length) {
                    val label: TextView = findViewById(R.id.textView)
                    label.text = log
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.soft_key_log)

        // The first fill is requested before the receiver is registered.
        updatedLog()

        registerReceiver(this, receiver, listOf("softKeyServiceLog"))

        val shareButton: FloatingActionButton = findViewById(R.id.share)
        shareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Both permission checks are used only to write a line into the log. They do not
                // decide whether sharing happens.
                val isLocationEnabled = ContextCompat.checkSelfPermission(this@SoftKeyLogActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

                // Before Android Q, background location is not a separate permission, so it counts
                // as granted there.
                val isBackgroundLocationEnabled = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                        || (ContextCompat.checkSelfPermission(this@SoftKeyLogActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)

                // These two lines are logged on every share tap, even when no file exists to
                // share.
                SoftKeyLogHandler.addLog(this@SoftKeyLogActivity, "Location permission is: " + isLocationEnabled + ", background location is " + isBackgroundLocationEnabled)
                SoftKeyLogHandler.addLog(this@SoftKeyLogActivity, "Sharing from device: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " App version: " + App.versionString)


                val sendIntent: Intent = Intent(Intent.ACTION_SEND)
                val file = SoftKeyLogHandler.getLogFile(this@SoftKeyLogActivity)
                // If the log file is missing, the tap ends after the two log lines and no chooser
                // opens.
                if (file.exists()) {
                    sendIntent.setType("*/*")

                    // FileProvider needs an authority matching a provider declared in the
                    // manifest. Here it is the package name plus ".provider", and a mismatch makes
                    // getUriForFile throw.
                    val contentUri: Uri = FileProvider.getUriForFile(this@SoftKeyLogActivity, applicationContext.packageName.toString() + ".provider", file)

                    sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri)

                    // Without this flag the chosen app could not open the content URI.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    startActivity(Intent.createChooser(sendIntent, "Share Log"))
                }
            }
        })

        val goDownButton: Button = findViewById(R.id.goDown)
        goDownButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val sv = findViewById<ScrollView>(R.id.scrollView)
                sv.fullScroll(ScrollView.FOCUS_DOWN)
            }
        })

        val scrollView: ScrollView = findViewById(R.id.scrollView);

        // Show the "go down" button only while the log is not scrolled to the bottom
        scrollView.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                val sv = findViewById<ScrollView>(R.id.scrollView)
                // The value is the last child's bottom minus the visible bottom edge. With a child
                // bottom of 2000 and height 800, scrollY 1200 gives 0 and hides the button, while
                // scrollY 1000 gives 200 and shows it.
                val diff =  sv.getChildAt(sv.childCount - 1).bottom - (sv.height + sv.scrollY)
                val isAtBottom: Boolean = (diff == 0)
                val goDownButton: Button = findViewById(R.id.goDown)
                goDownButton.setVisible(!isAtBottom)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops "softKeyServiceLog" broadcasts from reaching this activity once it is destroyed.
        unregisterReceiver(receiver)
    }


    override fun toolbar(): CustomToolbar {
        // Clear empties the text view first, then calls SoftKeyLogHandler.clear() to empty the
        // handler's log as well.
        return CustomToolbar(this, "Log", BackToolbarButton(this), TextToolbarButton("Clear") {
            val label: TextView = findViewById(R.id.textView)
            label.text = ""
            SoftKeyLogHandler.clear()
        })
    }

}
