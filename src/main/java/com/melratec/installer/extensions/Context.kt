/*
 * Provides Context helpers for pixel conversion, showing and hiding the soft keyboard, and finding
 * the hosting activity. getActivity unwraps ContextWrapper layers until it reaches an Activity.
 * closeKeyboard and getSupportFragmentManager both depend on it, so they do nothing or return null
 * when no activity backs the context.
 */
package com.melratec.installer.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

// Pixel size to screen density size
fun Context.pxTodp(px: Int) = (px / (resources.displayMetrics.densityDpi / 160f)).toInt()

// System services
fun Context.closeKeyboard() {
    // Hiding needs a window token, which comes from the activity's decor view.
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    getActivity()?.let { activity ->
        manager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}

/**
 * SHOW_IMPLICIT marks the request as implicit, so the system may decline to show the keyboard.
 */
fun Context.openKeyboard(viewToFocus: View) {
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT)
}

fun Context.getLayoutInflater(): LayoutInflater =
    getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

// Casting

fun Context.getActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}

/**
 * Also null when the activity is a plain Activity rather than an AppCompatActivity.
 */
fun Context.getSupportFragmentManager(): FragmentManager?
        = (getActivity() as? AppCompatActivity)?.supportFragmentManager

/**
 * JvmName avoids a clash with the getActivity extension function, which compiles to the same
 * static signature.
 */
val Context.activity: Activity?
    @JvmName("activityOf") get() = getActivity()
