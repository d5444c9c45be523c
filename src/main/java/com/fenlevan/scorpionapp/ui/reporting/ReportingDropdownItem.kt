/*
 * Shows a labelled value; when tapped while enabled, it opens a dialog listing the searchTitle of
 * each entry in items. Picking an entry stores it in selected, calls the item-selected listener
 * with it, and then writes its title into the value text. Title, value text and type come from XML
 * attributes when the view is inflated from a layout.
 */
package com.fenlevan.scorpionapp.ui.reporting

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable

class ReportingDropdownItem : RelativeLayout, Attributeable {
    var items: List<Searchable> = emptyList()
    var selected: Searchable? = null
    private var onItemSelectedListener: ((Searchable) -> Unit)? = null
    var type: Int? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.view_reporting_dropdown_item, this)

        attrs?.let {
            // These indexes are positions in the ReportingDropdownItem styleable: 2 gives type, 0
            // the title and 1 the starting value text. When the view is built from code without
            // attributes, type stays null and both texts keep their layout defaults.
            type = getInt(context, it, R.styleable.ReportingDropdownItem, 2)
            findViewById<TextView>(R.id.title).text =getString(context, it, R.styleable.ReportingDropdownItem, 0 )
            findViewById<TextView>(R.id.value).text =getString(context, it, R.styleable.ReportingDropdownItem, 1)
        }

        findViewById<LinearLayout>(R.id.dropdown).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isEnabled) {
                    AlertDialog.Builder(context)
                        .setTitle("Choose an option")
                        .setItems(items.map { it.searchTitle }.toTypedArray()) { dialog, item ->
                            selected = items[item]
                            // The listener runs before the value text changes, so the old text is
                            // still on screen while it runs.
                            onItemSelectedListener?.invoke(selected!!)
                            findViewById<TextView>(R.id.value).text = selected!!.searchTitle
                        }
                        .create().show()
                }
            }
        })

    }

    fun setOnItemSelectedListener(listener: (Searchable) -> Unit) {
        onItemSelectedListener = listener
    }

    /**
     * Changes only the shown text; selected and the listener are left as they were.
     */
    fun setValue(value: String){
        findViewById<TextView>(R.id.value).text = value
    }
    companion object{
        const val REPORT_TYPE = 0
        const val DATE_RANGE = 1
        const val GROUP = 2
        const val VEHICLE = 3
        const val DRIVER = 4
    }
}
