/*
 * Banner that inflates all_notification_banner into itself and starts hidden. Each constructor
 * casts its context to Activity, so any other context throws. show fills the title and button
 * text, sets the button callback and makes the banner visible; hide only hides it. Both ask the
 * parent for a new layout so nearby views move.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.melratec.utils.setFillHorizontal
import com.melratec.utils.setVisible

class NotificationBanner : RelativeLayout {

    constructor (context: Context) : super(context) {
        container = (this.context as Activity).layoutInflater.inflate(R.layout.all_notification_banner, this)
        container!!.setFillHorizontal()
        this.setVisible(false)
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        container = (this.context as Activity).layoutInflater.inflate(R.layout.all_notification_banner, this)
        container!!.setFillHorizontal()
        this.setVisible(false)
    }

    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        container = (this.context as Activity).layoutInflater.inflate(R.layout.all_notification_banner, this)
        container!!.setFillHorizontal()
        this.setVisible(false)
    }

    /**
     * Property initializers run before each secondary constructor's body, so this null is replaced
     * by the inflated view.
     */
    var container: View? = null

    /**
     * Each call replaces the previous button callback; a null listener makes the button do
     * nothing.
     */
    fun show(title: String?, buttonTitle: String?, onClickListener: (() -> Unit)?) {
        container!!.findViewById<TextView>(R.id.title).text = title
        container!!.findViewById<TextView>(R.id.button).text = buttonTitle

        container!!.findViewById<TextView>(R.id.button).setOnClickListener {
            onClickListener?.invoke()
        }


        this.setVisible(true)

        parent?.requestLayout()
    }

    fun hide() {
        this.setVisible(false)
        parent?.requestLayout()
    }
}
