/*
 * Extension helpers for Android views cover inflation, on-screen position, visibility, one-shot
 * and ongoing layout callbacks, sizing and margins, bordered backgrounds, Picasso image loading
 * and detaching. The callbacks register on the view tree observer and run after layout passes.
 * setMargin relies on setOnViewDrawnListener, so margins are applied only after the first layout
 * with a non-zero size. setFillParent and setFillHorizontal go through setWidth and setHeight,
 * which create LinearLayout params when the view has none.
 */
@file:JvmName("ViewKt")

package com.melratec.utils

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.LayoutRes

import com.squareup.picasso.Picasso

fun LayoutInflater.inflate(
    @LayoutRes resource: Int,
    root: ViewGroup?,
    params: ViewGroup.LayoutParams,
): View {
    // Inflating with a null root means the XML root's layout params are not applied; the caller's
    // params are used instead, and with a null root the view comes back detached.
    val view = inflate(resource, null)
    root?.addView(view, params)
    return view
}


val View.absoluteTop: Int
    get() {
        val location = intArrayOf(0, 0)
        this.getLocationOnScreen(location)
        // getLocationOnScreen fills [x, y], so index 1 is the top edge.
        return location[1]
    }

val View.absoluteBottom: Int
    get() {
        val location = intArrayOf(0, 0)
        this.getLocationOnScreen(location)
        // Adds the height to the top edge, for example a top of 300 and a height of 120 give 420.
        return location[1] + this.height
    }

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // The setter hides the view with GONE, so it takes no layout space, while the getter
        // reports false for both INVISIBLE and GONE.
        visibility = if (value) View.VISIBLE else View.GONE
    }

/**
 * The JVM names keep this function and the isVisible and visible setters from all compiling to the
 * same setVisible(View, boolean) signature.
 */
@JvmName("setVisibleOf")
fun View.setVisible(visible: Boolean) {
    isVisible = visible
}

var View.visible: Boolean
    get() = isVisible
    @JvmName("setVisibleValue") set(value) { isVisible = value }

fun View.setOnViewDrawnListener(listener: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout passes with a zero width or height are skipped, and the listener is removed
            // before the callback runs, so the callback runs at most once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener()
            }
        }
    })
}

fun View.getKeyboardSize(listener: ((size: Int) -> Unit)) {
    viewTreeObserver.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
        private val r = Rect()
        override fun onGlobalLayout() {
            getWindowVisibleDisplayFrame(r)
            // The root view's height serves as the full height that the visible frame is compared
            // against.
            val screenHeight = rootView.height
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight = screenHeight - (r.bottom - r.top)
            // Fires once, only when the covered height exceeds a third of screenHeight; for a
            // 1920 screen that means more than 640.
            if (keypadHeight > context.screenHeight / 3) {
                listener.invoke(keypadHeight)
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    })
}

fun View.setOnKeyboardOpenedListener(listener: ((Boolean, Int) -> Unit)) {
    val defaultKeyboardHeightDP = 100
    // The threshold is 100dp, or 148dp on Lollipop and later; at density 2.0, 148dp becomes 296px.
    val EstimatedKeyboardDP = defaultKeyboardHeightDP + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 48 else 0

    val rect = Rect()

    viewTreeObserver.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
        // Only changes of state are reported, and because this starts false, a first layout with
        // the keyboard hidden triggers no callback.
        private var alreadyOpen: Boolean = false

        override fun onGlobalLayout() {
            val estimatedKeyboardHeight = TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    EstimatedKeyboardDP.toFloat(),
                    resources.displayMetrics
                )
                .toInt()
            getWindowVisibleDisplayFrame(rect)
            // Counts every pixel of the root view outside the visible window frame, for example
            // 1920 - 1200 = 720.
            val heightDiff = rootView.height - (rect.bottom - rect.top)
            val isShown = heightDiff >= estimatedKeyboardHeight
            if (isShown == alreadyOpen) {
                Log.e("Keyboard state", "Ignoring global layout change...")
            } else {
                alreadyOpen = isShown
                Log.e("Keyboard state", "Shown $alreadyOpen")
                listener.invoke(alreadyOpen, heightDiff)
            }
        }
    })
}

val View.softButtonsBarHeight: Int
    get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val metrics = DisplayMetrics()
            // getMetrics gives the usable height, and getRealMetrics gives the full physical
            // height; for example 1920 - 1794 = 126 for the buttons bar.
            display.getMetrics(metrics)
            val usableHeight = metrics.heightPixels
            display.getRealMetrics(metrics)
            val realHeight = metrics.heightPixels
            return if (realHeight > usableHeight)
                realHeight - usableHeight
            else
                0
        }
        return 0
    }

fun View.addBorder(
    backgroundColor: Int,
    borderColor: Int,
    border: Float = 5.toPx().toFloat()
) {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.setColor(backgroundColor)
    // The border argument sets the corner radius, and the stroke width is always 1.toPx().
    gradientDrawable.cornerRadius = border
    gradientDrawable.setStroke(1.toPx(), borderColor)
    background = gradientDrawable
}

fun View.setFillHorizontal() {
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
}

fun View.setFillParent() {
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
}

fun View.setHeight(height: Int) {
    // Existing params are changed in place, and reassigning them makes the view request a new
    // layout.
    val params = (this.layoutParams ?: LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )) as ViewGroup.LayoutParams
    params.height = height
    this.layoutParams = params
}

fun View.setWidth(width: Int) {
    val params = (this.layoutParams ?: LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )) as ViewGroup.LayoutParams
    params.width = width
    this.layoutParams = params
}

fun View.setMargin(
    left: Int = 0,
    top: Int = 0,
    right: Int = 0,
    bottom: Int = 0
) {
    this.setOnViewDrawnListener {
        // If the params are not MarginLayoutParams, no margin is applied.
        if (this.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = (this.layoutParams as ViewGroup.MarginLayoutParams)
            params.setMargins(left, top, right, bottom)
            this.layoutParams = params
        }
    }
}

fun ImageView.load(url: String?) {
    // Picasso loads the image asynchronously and puts it into this view.
    Picasso.get().load(url).into(this)
}


/**
 * Does nothing when there is no parent or the parent is not a ViewGroup.
 */
fun View.removeFromParent() {
    (this.parent as? ViewGroup)?.removeView(this)
}
