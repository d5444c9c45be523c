// A small stand-in for the Anko library, which is not served: view and resource helpers.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes

/**
 * The direct children of this group, in order.
 */
fun ViewGroup.childrenSequence(): Sequence<View> = (0 until childCount).asSequence().map { getChildAt(it) }

inline fun <reified T : View> View.find(id: Int): T = findViewById(id)!!

fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
