/*
 * An AppCompatButton that implements Scoreable. Its three standard view constructors pass straight
 * to the superclass, so it can be built from code or from XML.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button showing a score in its band's colour.
 */
class ScoreableButton : AppCompatButton, Scoreable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
