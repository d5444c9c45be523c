/*
 * Confirms removing an account. On construction it adds itself on top of the activity's content
 * view and fades in. Either button fades it out, and only the logout button calls the callback
 * first.
 */
package com.fenlevan.scorpionapp.ui.menu.table.credentials

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.melratec.utils.Fadeable
import com.melratec.utils.getActivity

@SuppressLint("ViewConstructor")
class CredentialsLogoutView(context: Context, email: String, onLogoutClickListener: () -> Unit) : RelativeLayout(context), Fadeable {
    init {
        // The context must resolve to an activity, or the non-null assertion throws.
        context.getActivity()!!.findViewById<ViewGroup>(android.R.id.content).apply {
            addView(this@CredentialsLogoutView)
            bringChildToFront(this@CredentialsLogoutView)
        }

        inflate(context, R.layout.credentials_logout_view, this)

        // Each "_email" in the string is replaced with the given address.
        findViewById<TextView>(R.id.title).text = context.getString(R.string.credentials_remove_email).replace("_email", email)
        fadeIn()

        findViewById<Button>(R.id.logout).setOnClickListener { onLogoutClickListener(); fadeOut() }
        findViewById<Button>(R.id.cancel).setOnClickListener { fadeOut() }
    }
}
