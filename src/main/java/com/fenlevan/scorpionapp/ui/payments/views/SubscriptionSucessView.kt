/*
 * Shows a full-screen success panel. Construction attaches it on top of the activity's content
 * root, inflates its layout, makes the close icon call fadeOut(), and then fades the panel in.
 * Callers only construct it.
 */
package com.fenlevan.scorpionapp.ui.payments.views

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.melratec.utils.Fadeable
import com.melratec.utils.getActivity

class SubscriptionSucessView(context: Context) : RelativeLayout(context), Fadeable
{

    init {
        // getActivity() must find an activity, or the !! throws.
        context.getActivity()!!.findViewById<ViewGroup>(android.R.id.content).apply {
            addView(this@SubscriptionSucessView)
            bringChildToFront(this@SubscriptionSucessView)
        }

        inflate(context, R.layout.subscriptions_success, this)


        findViewById<ImageView>(R.id.close).setOnClickListener {
            fadeOut()
        }

        fadeIn()



    }

}
