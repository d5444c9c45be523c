/*
 * Builds a bordered button from a RelativeLayout that holds an image pinned to the end edge and a
 * centred label. The two-argument constructor reads the icon, its height and the label text from
 * XML attributes into private fields. It then hands those values to the child views it creates.
 * setTitle later replaces the label text.
 */
package com.fenlevan.scorpionapp.ui.util.views.iconbutton

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.melratec.utils.toPx

class IconButton : RelativeLayout {
    private var iconDrawable: Drawable? = null
    private var iconHeight = 0f
    private var text : String? = null

    var icon: ImageView? = null
    var textView: TextView? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    /**
     * Only this constructor reads attributes and creates the children; the other two leave icon
     * and textView null, so setTitle then has no effect.
     */
    constructor(context:Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.IconButton, 0, 0)

        try {
            // Index 0 of the IconButton styleable holds the icon resource; 0 means none was given,
            // and iconDrawable stays null so the ImageView shows nothing.
            val drawableId = a.getResourceId(0, 0)
            if (drawableId != 0) {
                iconDrawable = context.getDrawable(drawableId)
            }

            iconHeight = a.getDimension(2, 0f)
            text = a.getString(1)
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            a.recycle()
        }

        background = ContextCompat.getDrawable(context, R.drawable.bg_bordered)

        icon = ImageView(context)
        icon?.let {
            it.setImageDrawable(iconDrawable)
            // Height comes from attribute index 2 (default 0f), truncated to whole pixels, so 24.7
            // becomes 24; the width wraps the drawable.
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight.toInt())
            layoutParams.setMargins(0, 0, 10.toPx(), 0)
            layoutParams.addRule(CENTER_VERTICAL)
            layoutParams.addRule(ALIGN_PARENT_END)
            addView(it, layoutParams)
        }

        textView = TextView(context)
        textView?.let {
            it.text = text
            it.setTextAppearance(context, R.style.AppTheme_TextDisplayRegularXSmallDarkGray)
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(CENTER_IN_PARENT)
            addView(it, layoutParams)
        }
    }

    fun setTitle(text: String) {
        textView?.text = text
    }
}
