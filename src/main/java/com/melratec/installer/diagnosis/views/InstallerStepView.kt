/*
 * A compound LinearLayout that inflates the step layout into itself and shows a title with a check
 * or uncheck icon. Only the attribute-set constructor fills the title from XML, and callers then
 * call showStatus to mark the step.
 */
package com.melratec.installer.diagnosis.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melratec.installer.R
import com.melratec.installer.extensions.activity

class InstallerStepView : LinearLayout {
    private val view: View
    /**
     * Holds the last value passed to showStatus; assigning it directly leaves the icon unchanged.
     */
    var status = false
    constructor(context: Context) : super(context) {
        // Passing this as root attaches the layout's children to this view; the !! throws if no
        // activity is found for the context.
        view = context.activity!!.layoutInflater.inflate(R.layout.diagnosis_install_step_view, this)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        view = context.activity!!.layoutInflater.inflate(R.layout.diagnosis_install_step_view, this)
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.InstallStepView, 0, 0)
        try {
            val title = view.findViewById<TextView>(R.id.title)
            title.text = array.getString(R.styleable.InstallStepView_title)
        }
        finally {
            // Recycling in finally returns the TypedArray even if the title lookup throws.
            array.recycle()
        }

    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        view = context.activity!!.layoutInflater.inflate(R.layout.diagnosis_install_step_view, this)
    }

    fun showStatus(checked: Boolean) {
        this.status = checked
        // True shows install_check and false shows install_uncheck.
        view.findViewById<ImageView>(R.id.check).setImageDrawable(
                this.context.getDrawable(
                        if (checked) R.drawable.install_check else R.drawable.install_uncheck)
            )
    }
}
