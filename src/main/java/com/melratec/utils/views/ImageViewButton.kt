/*
 * Image view that acts as a button by handling touches itself. Pressing tints the drawable grey,
 * and lifting the finger inside the view clears the tint and fires the click. setOnClickListener
 * stores the listener in a field instead of giving it to the View, so the listener is reached only
 * through the touch listener, which consumes every event.
 */
package com.melratec.utils.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import com.melratec.utils.R
import com.melratec.utils.getColor

class ImageViewButton : AppCompatImageView {

    private var mOnClickListener: OnClickListener? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        setOnTouchListener { v, action ->
            when (action.action) {
                // The drawable!! calls need an image to be set before the first touch.
                MotionEvent.ACTION_DOWN -> drawable!!.setColorFilter(R.color.md_grey_500.getColor(), PorterDuff.Mode.SRC_IN)
                MotionEvent.ACTION_UP -> {
                    drawable!!.clearColorFilter()
                    // A release counts as a click only inside the bounds; x = width lies just
                    // outside, so it is ignored.
                    if (action.x >= 0 && action.x < v.width && action.y >= 0 && action.y < v.height) {
                        performClick()
                        mOnClickListener?.onClick(v)
                    }
                }
                MotionEvent.ACTION_CANCEL -> drawable!!.clearColorFilter()
            }

            true
        }

    }

    override fun setOnClickListener(l: OnClickListener?) {
        mOnClickListener = l
    }

}
