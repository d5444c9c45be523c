/*
 * Base for dialogs built on one title-less layout: onCreate wires the close icon to hide() and the
 * OK button to okPressed(), which subclasses override and whose default also just hides.
 */
package com.fenlevan.scorpionapp.ui.util.views.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageView

import com.fenlevan.scorpionapp.R

abstract class BaseDialog(context: Context) : Dialog(context) {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Must run before setContentView, since Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.dialog)
		findViewById<ImageView>(R.id.closeButton).setOnClickListener { hide() }
		findViewById<Button>(R.id.okButton).setOnClickListener { okPressed() }
	}
	
	open fun okPressed() {
		hide()
	}
}
