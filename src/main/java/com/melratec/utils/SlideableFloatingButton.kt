/*
 * A floating action button that gets its slide animations from Slideable, with constructors for
 * creation in code and for XML inflation with or without a default style attribute.
 */
package com.melratec.utils

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.floatingactionbutton.FloatingActionButton

class SlideableFloatingButton: FloatingActionButton, Slideable {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Supplies the storage Slideable needs; it starts false and is then set and cleared by the
     * slide methods.
     */
    override var isAnimating = false
}
