/*
 * A RelativeLayout that also implements Fadeable. Its three standard constructors let it be built
 * in code or inflated from XML with attributes and a style.
 */
package com.melratec.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class FadeableRelativeLayout : RelativeLayout, Fadeable {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
