/*
 * Checks location permissions, asks for whichever is missing, and reports the outcome by
 * broadcasting LocationPermissionChecker's granted or denied action and then finishing. onCreate
 * only checks, and hands over to request() when fine or background location is missing. request()
 * picks what to ask for by Android version and by whether a rationale is due. When a rationale is
 * due, showBackgroundLocationNeeded() explains first. System answers come back through
 * onRequestPermissionsResult, which turns them into success() or failure().
 */
package com.fenlevan.scorpionapp.ui.map

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R

class LocationPermissionsActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fineRequest = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

            if (fineRequest != PackageManager.PERMISSION_GRANTED) {
                request()
            } else {
                val backgroundRequest = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )

                // Below Q a missing background result still goes to request(), which there treats
                // fine alone as enough and reports success.
                if (backgroundRequest != PackageManager.PERMISSION_GRANTED) {
                    request()
                } else {
                    success()
                }
            }
        } else {
            // Below M permissions are granted at install, so success is reported straight away.
            success()
        }
    }

    /**
     * Reporting and finishing go together here and in failure(); the activity sets no content
     * view, so nothing is left to show once it has reported.
     */
    private fun success() {
        sendBroadcast(Intent(LocationPermissionChecker.BROADCAST_PERMISSIONS_GRANTED))
        finish()
    }

    private fun failure() {
        sendBroadcast(Intent(LocationPermissionChecker.BROADCAST_PERMISSIONS_DENIED))
        finish()
    }

    /**
     * With fine granted, Q and later also need background: granted reports success, otherwise
     * background is requested, or the dialog is shown first if a rationale is due. Below Q fine
     * alone is enough. With fine missing it is requested, together with background only on Q, or
     * the dialog is shown when a rationale is due.
     */
    fun request() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        val fineLocationStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        when (fineLocationStatus) {
            PERMISSION_GRANTED -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val backgroundLocationStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    if (backgroundLocationStatus == PERMISSION_GRANTED) {
                        success()
                        return
                    } else if(backgroundLocationStatus == PERMISSION_DENIED) {
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), LocationPermissionChecker.REQUEST_LOCATION)
                        } else {
                            showBackgroundLocationNeeded()
                        }
                    }
                } else {
                    success()
                    return
                }
            }
            PERMISSION_DENIED -> {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // From R on a request for fine and background location together is ignored, so
                    // only Q asks for both; later background is asked for alone once fine is granted.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        // Request code LocationPermissionChecker.REQUEST_LOCATION must match the check in onRequestPermissionsResult.
                        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), LocationPermissionChecker.REQUEST_LOCATION)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LocationPermissionChecker.REQUEST_LOCATION)
                    }
                } else {
                    // The dialog serves a refused fine permission too; its OK button asks for fine
                    // first while fine is still missing.
                    showBackgroundLocationNeeded()
                }
            }
        }
    }

    /**
     * The OK button repeats the request for what is missing: on R and later, background alone once
     * fine is granted; on Q, both together; otherwise fine alone. Cancelling reports failure,
     * while OK leaves the outcome to onRequestPermissionsResult.
     */
    fun showBackgroundLocationNeeded() {
        AlertDialog.Builder(this)
            .setTitle("Limited functionality")
            .setMessage("For Phone Tag to work, we need to access background location in order to discover nearby trackers.")
            .setPositiveButton(R.string.create_pin_ok) { dialogInterface: DialogInterface, i: Int ->
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), LocationPermissionChecker.REQUEST_LOCATION)
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), LocationPermissionChecker.REQUEST_LOCATION)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LocationPermissionChecker.REQUEST_LOCATION)
                }
            }
            .setOnCancelListener { failure() }
            .create()
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for other request codes are ignored, so every request here must use LocationPermissionChecker.REQUEST_LOCATION.
        if (requestCode != LocationPermissionChecker.REQUEST_LOCATION) {
            return
        }

        // Only the first result is read, which is fine location in the fine and combined requests.
        // On Q, fine granted with background refused gives [GRANTED, DENIED] and still reaches
        // success(); an empty array fails.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            failure()
        } else {
            // Re-checking fine keeps a background-only grant from reporting success unless fine is
            // already held.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                success()
            }
        }
    }
}
