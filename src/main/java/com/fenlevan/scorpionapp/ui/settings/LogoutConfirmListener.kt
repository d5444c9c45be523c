/*
 * Stateless positive-button handler for the logout dialog; every click it receives calls
 * App.restart.
 */
package com.fenlevan.scorpionapp.ui.settings

import android.content.DialogInterface

import com.fenlevan.scorpionapp.ui.App

internal object LogoutConfirmListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        App.restart()
    }
}
