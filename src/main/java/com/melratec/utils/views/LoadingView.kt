/*
 * Full-screen loading overlay: a 75% opaque black layer with a centred, red-tinted spinner, placed
 * on top of the current activity's root view. Constructing it attaches it hidden and clickable, so
 * while shown it keeps touches from reaching the views beneath it. The instance show and hide only
 * toggle visibility. The companion show adds a new overlay on each call, and the companion hide
 * finds the first overlay among the root's children, hides it and detaches it. Both companion
 * functions post their work to the UI thread.
 */
package com.melratec.utils.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.melratec.utils.R
import com.melratec.utils.Utils
import com.melratec.utils.getActivity
import com.melratec.utils.getColor
import com.melratec.utils.getRootView
import com.melratec.utils.removeFromParent
import com.melratec.utils.setVisible

import org.jetbrains.anko.childrenSequence
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LoadingView : RelativeLayout {

    constructor(context: Context) : super(context) {
        // If no activity or root view is found, the view is created but neither attached nor
        // initialised.
        context.getActivity()?.getRootView()?.let { parent ->
            parent.addView(this)
            parent.bringChildToFront(this)
            initView(context)
        }
    }

    private fun initView(context: Context) {
        setBackgroundColor(Color.TRANSPARENT)
        isClickable = true
        setVisible(false)

        View(context).apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            alpha = 0.75f
            setBackgroundColor(R.color.md_black_1000.getColor())
        }.let(::addView)

        ProgressBar(context, null, android.R.attr.progressBarStyleLarge).apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_IN_PARENT)
            }
            // MULTIPLY tints the spinner's indeterminate drawable with the red colour.
            indeterminateDrawable.setColorFilter(R.color.md_red_500.getColor(), PorterDuff.Mode.MULTIPLY)
        }.let(::addView)
    }

    fun show() {
        this.setVisible(true)
    }

    fun hide() {
        this.setVisible(false)
    }

    companion object {
        fun show() {
            doAsync {
                uiThread {
                    Utils.app.context.getActivity()?.let {
                        LoadingView(it).show()
                    }
                }
            }
        }

        fun hide() {
            doAsync {
                uiThread {
                    // Only direct children are searched, and only the first overlay is removed, so
                    // after two show calls a single hide leaves one overlay on screen.
                    Utils.app.context.getActivity()?.getRootView()?.childrenSequence()
                            ?.firstOrNull { it is LoadingView }?.apply {
                                (this as LoadingView).hide()
                                removeFromParent()
                            }
                }
            }
        }
    }
}
