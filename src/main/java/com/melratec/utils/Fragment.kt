/*
 * Extension helpers show or hide a fragment with the platform fade animations, and toggle picks
 * fadeIn or fadeOut from the fragment's hidden flag. Another extension reports navigation-bar
 * presence through the hosting activity, and a FragmentManager extension reads the newest back
 * stack entry.
 */
package com.melratec.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun Fragment.fadeIn() {
    // fragmentManager is null once the fragment is detached, so the manager from
    // activity is used instead.
    val manager = fragmentManager ?: activity?.supportFragmentManager
    // commitAllowingStateLoss lets the transaction go through even after the activity has saved
    // its state; when no manager is found, the safe calls make the whole chain do nothing.
    manager?.beginTransaction()?.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)?.show(this)?.commitAllowingStateLoss()
}

fun Fragment.fadeOut() {
    val manager = fragmentManager ?: activity?.supportFragmentManager
    manager?.beginTransaction()?.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)?.hide(this)?.commitAllowingStateLoss()
}

fun Fragment.toggle() {
    if (isHidden) {
        fadeIn()
    } else {
        fadeOut()
    }
}

val Fragment.hasNavBar: Boolean
    get() {
        // Throws when the fragment is not attached to an activity.
        val activity = activity!! as Activity
        return activity.hasNavBar
    }

// MARK: - Utils

val FragmentManager.topBackStackEntry : FragmentManager.BackStackEntry
    get() {
        // With an empty back stack the index is -1 and getBackStackEntryAt throws, so callers need
        // at least one entry.
        return getBackStackEntryAt(backStackEntryCount - 1)
    }
