/*
 * Shows a coloured banner that slides down from the top of the current activity's root view, stays
 * for a while, then slides back up and removes itself. Each companion function only constructs an
 * instance. The init block inflates the layout into the root view, retrying once after 50 ms if no
 * activity is found yet. A global-layout listener waits for a nonzero measured size, parks the
 * banner above the top edge and starts the slide-in, whose end action schedules hide. A tap hides
 * it early, and isHiding keeps two hides from overlapping.
 */
package com.melratec.utils.views

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.melratec.utils.R
import com.melratec.utils.Utils
import com.melratec.utils.getActivity
import com.melratec.utils.getRootView
import com.melratec.utils.getText
import com.melratec.utils.inflate

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DropdownToast
/**
 * Building an instance is what shows the banner, so callers go through the companion functions,
 * which discard the instance.
 */
private constructor(val type: Int, val message: String, internal val duration: Int) {

    val context: Context
    // Holds the inflated dropdown view once an activity is found; while it stays null, show and
    // hide do nothing.
    internal var container: View? = null
    // Stops a tap during the slide-out and the timed hide from both starting the slide-out
    // animation.
    private var isHiding = false

    companion object {

        const val SUCCESS = 0
        const val WARNING = 1
        const val ERROR = 2

        /**
         * Read by showGenericError at each call, so it has to be assigned before that call.
         */
        var genericError = ""

        /**
         * Counted from the end of the slide-in, so time on screen adds two 500 ms animations: 3
         * 000 + 1 000 = 4 000 ms for the short form.
         */
        private const val HIDE_DELAY_SHORT = 3_000
        private const val HIDE_DELAY_LONG = 5_500
        private const val ANIMATION_DURATION = 500L

        fun show(type: Int = ERROR, message: String) {
            DropdownToast(type, message, HIDE_DELAY_SHORT)
        }

        fun showLong(type: Int = ERROR, message: String) {
            DropdownToast(type, message, HIDE_DELAY_LONG)
        }

        /**
         * Resolves the string resource id through getText at call time, then behaves like the
         * String overload.
         */
        fun show(type: Int = ERROR, messageId: Int) {
            DropdownToast(type, messageId.getText(), HIDE_DELAY_SHORT)
        }

        fun showLong(type: Int = ERROR, messageId: Int) {
            DropdownToast(type, messageId.getText(), HIDE_DELAY_LONG)
        }

        fun showError(message: String) {
            DropdownToast(ERROR, message, HIDE_DELAY_LONG)
        }

        fun showGenericError() {
            showLong(ERROR, genericError)
        }
    }

    init {
        context = Utils.app.context
        // buildContainer returns Unit, so the elvis branch runs only when no activity is
        // available; the delayed retry happens once, and if it also finds none, no banner appears.
        context.getActivity()?.buildContainer() ?: android.os.Handler().postDelayed({ context.getActivity()?.buildContainer() }, 50)
    }

    private fun Activity.buildContainer() {
        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_TOP)

        val view = layoutInflater?.inflate(R.layout.all_dropdown_dialog, getRootView(), params)
        container = view?.findViewById<RelativeLayout>(R.id.dropdown)
        // Measured size is zero before the first layout pass, so the off-screen position can't be
        // computed earlier; the listener keeps firing until width and height are both positive.
        container?.viewTreeObserver?.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                container.takeIf { (it?.measuredWidth ?: 0) > 0 && (it?.measuredHeight ?: 0) > 0 }?.let {
                    // Removed before showing so that later layout passes don't reposition and
                    // restart the banner.
                    container?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    // Parks the banner exactly its own height above the top, e.g. y = -120 for a
                    // 120 px banner, so it slides in from fully hidden to y = 0.
                    container?.y = (-(container?.measuredHeight ?: 0)).toFloat()
                    show()
                }
            }
        })

        container?.setOnClickListener {
            hide()
        }

        // Contents are filled in before any layout pass runs, so the measured height already
        // includes the title, icon and message.
        view?.let { initContents(type, message, it) }
    }

    private fun initContents(type: Int, message: String, v: View) {
        val icon: Icon
        val text: String
        val bkgColor: Int

        // Types other than SUCCESS, WARNING and ERROR take the else branch, with the check icon,
        // an empty title and bkgColor 0.
        when (type) {
            SUCCESS -> {
                icon = FontAwesomeIcons.fa_check_circle
                text = "Success"
                bkgColor = R.color.md_green_500
            }
            WARNING -> {
                icon = FontAwesomeIcons.fa_exclamation_circle
                text = "Warning"
                bkgColor = R.color.md_orange_500
            }
            ERROR -> {
                icon = FontAwesomeIcons.fa_times_circle
                text = "Error"
                bkgColor = R.color.md_red_500
            }
            else -> {
                icon = FontAwesomeIcons.fa_check_circle
                text = ""
                bkgColor = 0
            }
        }

        val title = v.findViewById<TextView>(R.id.title)
        title.text = text

        val icon_img = v.findViewById<ImageView>(R.id.icon)
        icon_img.apply {
            // The Font Awesome glyph is drawn white at action bar size over the type's background
            // colour.
            setImageDrawable(IconDrawable(context, icon).colorRes(R.color.md_white_1000).actionBarSize())
        }

        val description = v.findViewById<TextView>(R.id.description)
        description.text = message

        // The colour goes on the dropdown container, not on the inflated root v.
        container?.setBackgroundColor(ResourcesCompat.getColor(context.resources, bkgColor, null))
    }

    private fun show() {
        // The hide timer starts only when the 500 ms slide to y = 0 ends, so duration is the time
        // the banner rests fully visible.
        container?.animate()?.y(0f)?.setDuration(ANIMATION_DURATION)?.withEndAction {
            Handler().postDelayed(this::hide, duration.toLong())
        }?.start()
    }

    internal fun hide() {
        // Returns early on a second call, such as a tap followed by the timer, or when no
        // container was built.
        if (isHiding || container == null) return

        isHiding = true
        // Slides back to minus the measured height, the same off-screen position it started from.
        container?.animate()?.y(-(container?.measuredHeight ?: 0).toFloat())?.setDuration(ANIMATION_DURATION)?.withEndAction {
            //used to remove the view from its parent when the animation ends
            doAsync {
                // Removal is posted from a background task back onto the UI thread, so it runs
                // after the animation end action has returned.
                uiThread {
                    (container?.parent as? ViewGroup)?.removeView(container)
                }
            }
        }?.start()
    }
}
