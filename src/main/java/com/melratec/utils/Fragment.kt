package com.melratec.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The activity this fragment is attached to, or null when it is not attached.
 */
val Fragment.lifecycleActivity: FragmentActivity? get() = activity

@JvmName("lifecycleActivityOf")
fun Fragment.getLifecycleActivity() = lifecycleActivity

/**
 * Shows this fragment with a fade; it does nothing when no fragment manager can be found.
 */
fun Fragment.fadeIn() {
    // fragmentManager is null once the fragment is detached, so the manager from
    // getLifecycleActivity() is used instead.
    val manager = fragmentManager ?: getLifecycleActivity()?.supportFragmentManager
    // commitAllowingStateLoss lets this run after state is saved, but the change can be lost on
    // restore.
    manager?.beginTransaction()?.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)?.show(this)?.commitAllowingStateLoss()
}

fun Fragment.fadeOut() {
    val manager = fragmentManager ?: getLifecycleActivity()?.supportFragmentManager
    manager?.beginTransaction()?.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)?.hide(this)?.commitAllowingStateLoss()
}

fun Fragment.toogle() {
    if (isHidden) {
        fadeIn()
    } else {
        fadeOut()
    }
}

val Fragment.hasNavBar: Boolean
    get() {
        // Throws if there is no activity or it is not an Activity.
        val activity = getLifecycleActivity()!! as Activity
        return activity.hasNavBar
    }

// MARK: - Utils

val FragmentManager.topBackStackEntry : FragmentManager.BackStackEntry
    get() {
        // With an empty back stack the index is -1, which is out of range.
        return getBackStackEntryAt(backStackEntryCount - 1)
    }
