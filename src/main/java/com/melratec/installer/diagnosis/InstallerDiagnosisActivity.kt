/*
 * Runs a diagnosis screen that scans for Bluetooth LE trackers and FOBs, keeps lists of the ones
 * seen recently, and swaps fragments in one container to move between search, install steps, more
 * details and FOB search. onCreate builds the Bluetooth helper and routes its discovery callbacks
 * into addTracker and addFOB, which insert a new device or replace an existing one. onResume
 * restarts scanning and a once-per-second timer that drops stale entries, and onPause stops both.
 * selectedTracker records the tracker the install and details screens show, and onBackPressed uses
 * the current fragment's type to step back one screen.
 */
package com.melratec.installer.diagnosis

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentTransaction
import com.melratec.installer.BaseActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.data.FOB
import com.melratec.installer.data.Tracker
import com.melratec.installer.helpers.BluetoothHelper
import com.melratec.installer.helpers.BluetoothHelperInterface
import com.melratec.utils.getText
import java.util.Date
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class InstallerDiagnosisActivity : BaseActivity() {

    /**
     * Set to null in onDestroy, so every use goes through a safe call and does nothing after that
     * point.
     */
    var bluetoothHelper: BluetoothHelperInterface? = null

    /**
     * Created once and reused, so openSearch shows the same instance each time and sets its
     * onTrackerSelected callback only once.
     */
    var searchFragmentInstaller: InstallerDiagnosisSearchFragment? = null

    /**
     * Set by openInstall and openMoreDetails and cleared by openSearch. onBackPressed dereferences
     * it with !! from the details and FOB search screens, so those screens must be reached through
     * one of those two setters.
     */
    var selectedTracker: Tracker? = null

    /**
     * Null while no timer runs. onResume creates a timer only when this is null, and onPause
     * cancels it and resets it, so at most one timer is active.
     */
    var timer: Timer? = null

    var trackers = arrayListOf<Tracker>()
    var fobs = arrayListOf<FOB>()

    /**
     * Both values are milliseconds, added to a device's discovered time: a tracker stays listed 20
     * s after its last sighting and a FOB 10 s.
     */
    val TRACKER_TIMEOUT = 20000
    val FOB_TIMEOUT = 10000

    // Intentionally saves nothing
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.diagnosis)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // On an emulator the helper gets no found-listeners, so the tracker and FOB lists stay
        // empty.
        if (isProbablyAnEmulator()) {
            bluetoothHelper = BluetoothHelper(this)
        } else {
            bluetoothHelper = BluetoothHelper(this)
            bluetoothHelper?.onTrackerFoundListener = {
                addTracker(it)
            }

            bluetoothHelper?.onFOBFoundListener = {
                addFOB(it)
            }
        }

        // The "!= false" check starts a scan unless canScan explicitly returns false.
        if (bluetoothHelper?.canScan() != false) {
            bluetoothHelper?.startScan()
        }

        openSearch()
    }

    fun isProbablyAnEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.BOARD == "QC_Reference_Phone"
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // The result is ignored; the call repeats each time the window regains focus.
            bluetoothHelper?.hasPermissions()
        }
    }

    override fun onPause() {
        super.onPause()

        bluetoothHelper?.stopScan()

        timer?.cancel()
        timer = null
    }

    override fun onResume() {
        super.onResume()

        // finish() does not return early, so scanning and the timer below are still started.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish()
        }

        bluetoothHelper?.startScan()

        if (timer == null) {
            // Drop devices that have not been seen within their timeout
            timer = fixedRateTimer(period = 1000) {
                // Ticks every 1000 ms on the timer's own thread and prunes on the UI thread. Every
                // entry must have a discovered time, because a null one throws here. A tracker seen
                // at 100000 ms is dropped on the first tick after 120000 ms.
                runOnUiThread {
                    // filter builds a separate list first, so removeAll never changes the list it
                    // is iterating.
                    trackers.removeAll(trackers.filter {
                        Date().time > it.discovered!! + TRACKER_TIMEOUT
                    })

                    fobs.removeAll(fobs.filter {
                        Date().time > it.discovered!! + FOB_TIMEOUT
                    })
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        bluetoothHelper?.stopScan()
        bluetoothHelper = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.contact_us, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean { // Handle item selection
        if (item.itemId == R.id.action_contact_us) {
            contactUs()

            return true
        }

        return false
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // last() throws on an empty list; the search fragment that onCreate adds is what normally
        // puts an entry there.
        val currentFragment = supportFragmentManager.fragments.last()

        // Install steps go back to search, details to install, and FOB search to details; any
        // other screen (search) closes the activity.
        if (currentFragment is InstallerDiagnosisInstallStepsFragment) {
            openSearch()
        } else if (currentFragment is InstallerDiagnosisMoreDetailsFragment) {
            openInstall(selectedTracker!!)
        } else if (currentFragment is FOBSearchFragment) {
            openMoreDetails(selectedTracker!!)
        } else {
            finish()
        }
    }

    fun addTracker(tracker: Tracker) {
        // Matching on MAC address and replacing at the same index keeps the list order. The stored
        // entry takes the newer object's discovered time, which resets its timeout.
        val existingTracker = trackers.firstOrNull { it.macAddress == tracker.macAddress }

        if (existingTracker != null) {
            trackers.set(trackers.indexOf(existingTracker), tracker)
        } else {
            trackers.add(tracker)
        }
    }

    fun addFOB(fob: FOB) {
        // Works like addTracker, keyed on id instead of MAC address.
        val existingFOB = fobs.firstOrNull { it.id == fob.id }

        if (existingFOB != null) {
            fobs.set(fobs.indexOf(existingFOB), fob)
        } else {
            fobs.add(fob)
        }
    }

    fun openInstall(tracker: Tracker) {
        selectedTracker = tracker
        title = getString(R.string.install_title)

        val ft = supportFragmentManager.beginTransaction()
        // Each call builds a new fragment that receives the tracker through its constructor.
        ft.replace(R.id.container, InstallerDiagnosisInstallStepsFragment(tracker))
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        ft.commit()
    }

    fun openMoreDetails(tracker: Tracker) {
        selectedTracker = tracker
        title = R.string.more_details_title.getText()

        Log.e("ERROW", "SHOWING DETAILS")

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.container, InstallerDiagnosisMoreDetailsFragment(tracker))
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        ft.commit()
    }

    /**
     * Leaves selectedTracker unchanged, so Back from this screen reopens details for the tracker
     * that was selected before.
     */
    fun openFobSearch(tracker: Tracker) {
        title = R.string.fob_search_screen_title.getText()

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.container, FOBSearchFragment(tracker))
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        ft.commit()
    }

    fun openSearch() {
        selectedTracker = null
        title = getString(R.string.search_title)

        if (searchFragmentInstaller == null) {
            searchFragmentInstaller = InstallerDiagnosisSearchFragment()
            searchFragmentInstaller!!.onTrackerSelected = {
                openInstall(it)
            }
        }

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.container, searchFragmentInstaller!!)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        ft.commit()
    }

    fun contactUs() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setMessage(
            getString(R.string.contact_us_message).replace("_phone", InstallerApp.scorpionPhone)
        )

        builder.setPositiveButton(R.string.contact_us_call) { _, _ ->
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${InstallerApp.scorpionPhone}"))
            startActivity(intent)
        }.setNegativeButton(R.string.contact_us_cancel) { _, _ -> }

        builder.show()
    }
}
