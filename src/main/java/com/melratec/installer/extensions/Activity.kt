/*
 * Shows a confirmation dialog titled Go Back that finishes the calling activity when the user
 * presses OK, while Cancel only closes the dialog.
 */
package com.melratec.installer.extensions

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.melratec.installer.R

public fun AppCompatActivity.showGoBackConfirmAlert(message: String) {
    val builder = AlertDialog.Builder(this, R.style.AlertDialog)
    builder.setMessage(message)
    builder.setNegativeButton(android.R.string.cancel, null)
    builder.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            finish()
        }
    })
    builder.setTitle("Go Back")
    builder.show()
}

/**
 * JvmName is needed because the extension above compiles to a static method with the same name and
 * parameter types as this overload.
 */
@JvmName("showGoBackConfirmAlertFor")
fun showGoBackConfirmAlert(activity: AppCompatActivity, message: String) = activity.showGoBackConfirmAlert(message)
