package com.melratec.utils

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The cast throws ClassCastException when the receiver is not an Activity, such as the application
 * context.
 */
val Context.screenHeight: Int get() {
    val wm = (this as Activity).windowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)

    return size.y
}

/**
 * For a FragmentActivity receiver this more specific extension is chosen over the Context one.
 */
val FragmentActivity.screenHeight: Int get() {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.heightPixels
}

@JvmName("screenHeightOf")
fun FragmentActivity.getScreenHeight() = screenHeight

val FragmentActivity.realScreenHeight: Int get() {
    val wm = this.windowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getRealSize(size)

    return size.y
}

/**
 * Difference between the real display height and the usable display height.
 */
val FragmentActivity.navigationBarHeight: Int get() {
    val displayMetrics = DisplayMetrics()
    this.windowManager.defaultDisplay.getMetrics(displayMetrics)
    val displayMetricsStandardHeight = displayMetrics.heightPixels
    // getRealMetrics overwrites the same DisplayMetrics, so the usable height has to be read
    // before this call.
    this.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
    val displayMetricsRealHeight = displayMetrics.heightPixels
    // For example, a real height of 2340 and a usable height of 2214 give 126. A usable height
    // equal to or above the real height gives 0.
    return if (displayMetricsRealHeight > displayMetricsStandardHeight) {
        displayMetricsRealHeight - displayMetricsStandardHeight
    } else 0
}

val FragmentActivity.screenWidth: Int get() {
    val wm = this.windowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)

    return size.x
}

/**
 * Gets the size (height) of the ActionBar for the current activity.
 * @return The height of the ActionBar in pixels, or 0 if it could not be determined.
 */
val FragmentActivity.actionBarHeight: Int
    get() {
        val typedValue = TypedValue()
        var size = 0;
        // Returns false when the theme does not define the attribute, and size then stays 0.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            size = TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
        }

        return size
    }

@JvmName("actionBarHeightOf")
fun FragmentActivity.getActionBarHeight() = actionBarHeight

/**
 * Prompt user to enter device lock
 */
fun FragmentActivity.openDeviceCredential(requestCode: Int, title: String, description: String, failure: () -> Unit) {
    //only call this on Android 6.0 (SDK 23) or later
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (km.isDeviceSecure) {
            val i = km.createConfirmDeviceCredentialIntent(title, description)
            startActivityForResult(i, requestCode)
        } else {
            failure()
        }
    }
}

fun Context.isDeviceSecure(): Boolean {
    //only call this on Android 6.0 (SDK 23) or later
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return km.isDeviceSecure
    }
    // Below API 23 this always reports false.
    return false
}

val Activity.rootView: ViewGroup? get() {
    val content = (findViewById<View>(android.R.id.content) as? ViewGroup)
    var rootView = content?.getChildAt(0) as ViewGroup?
    if (rootView != null && (rootView is ScrollView || rootView is LinearLayout)) {
        rootView = RelativeLayout(this).also {
            it.setFillParent()

            // Detach content from it's parent
            val rootParent = rootView!!.parent as ViewGroup
            rootParent.removeView(rootView)

            // Move child to the new root parent
            rootParent.addView(it)
            it.addView(rootView)

            // Update content holding the newRoot
            if(it.parent != null && it.parent is ViewGroup)
                (it.parent as ViewGroup).removeView(it)
            setContentView(it)
        }
    }

    return rootView
}

@JvmName("rootViewOf")
fun Activity.getRootView() = rootView

/**
 * The Activity found through the chain of wrapped contexts, or null when there is none.
 */
val Context.activity: Activity? get() = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.activity
    else -> null
}

@JvmName("activityOf")
fun Context.getActivity() = activity

/**
 * Null when no FragmentActivity is found in the context chain.
 */
val Context.supportFragmentManager: FragmentManager? get() = (activity as? FragmentActivity)?.supportFragmentManager

@JvmName("supportFragmentManagerOf")
fun Context.getSupportFragmentManager() = supportFragmentManager

/**
 * Hides the soft keyboard of the Activity found through the wrapped contexts; with none it does
 * nothing.
 */
fun Context.closeKeyboard() {
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    activity?.let { manager.hideSoftInputFromWindow(it.window.decorView.windowToken, 0) }
}

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

val Activity.hasNavBar: Boolean get() {
    val rootView = window.decorView
    val id = rootView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    if (id != 0) {
        return false
    } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val rootWindowInsets = rootView.rootWindowInsets
            // Null insets, as before the view is attached, skip this check and the result is true.
            if (rootWindowInsets != null && rootWindowInsets.stableInsetBottom == 0) {
                return false
            }
        }
    }
    return true
}
