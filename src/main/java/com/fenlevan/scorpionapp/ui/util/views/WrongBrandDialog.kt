/*
 * Shows an alert whose message is the store_redirect_title string with the literal "_brand"
 * replaced by the brand's display name from AppConstants. Confirming opens the Play Store at the
 * package AppConstants gives for that brand, while the empty cancel handler only lets the dialog
 * close.
 */
package com.fenlevan.scorpionapp.ui.util.views

import androidx.appcompat.app.AlertDialog

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.AppConstants
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.openPlayStore

class WrongBrandDialog {
	companion object {
		fun show(brand: String) {
			val context = Injector.getInstance().context
			val alert = AlertDialog.Builder(context, R.style.AlertDialog)
			alert.setMessage(context.getString(R.string.store_redirect_title).replace(
					"_brand",
					AppConstants.nameFor(brand)
			)).setPositiveButton(context.getString(R.string.store_redirect_ok)) { _, _ ->
				context.openPlayStore(AppConstants.packageFor(brand))
			}.setNegativeButton(
					context.getString(R.string.store_redirect_cancel)
			) { _, _ ->
				
			}.create().show()
		}
	}
}
