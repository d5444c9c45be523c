/*
 * Builds a settings row that shows a small yes/no icon in its content area. init adds an empty
 * icon, and it stays blank until setValue picks the check-mark image for true or the delete image
 * for false.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.getDrawable
import com.melratec.utils.toPx

class SettingsCheckMarkRow: SettingsRow, Attributeable {

    val icon = ImageView(context)

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?=null) {
        val layout = findViewById<RelativeLayout>(R.id.contentView)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }

        gravity = Gravity.CENTER_VERTICAL

        // This overrides the MATCH_PARENT height given above, making the icon a 12 by 12 square
        // after toPx conversion.
        params.height = 12.toPx()
        params.width = 12.toPx()
        icon.layoutParams = params
        layout.addView(icon)
    }

    fun setValue(value: Boolean){
        // The drawable is loaded again on every call rather than cached.
        icon.setImageDrawable(getDrawable(if(value) R.drawable.icon_checkmark else R.drawable.icon_delete))
    }
}
