/*
 * Builds a rounded search field inside an expandable white strip, adds the strip to a given
 * toolbar view group, and lets callers show or hide it. addToToolbar must run first. It creates
 * the lateinit search field, sets height, and wires in the query callback, the focus listener and
 * the optional list. toggle then expands the strip to that height or collapses it. The focus
 * listener is only read inside addToToolbar, so setOnFocusChanged must be called before it.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.FleetTypeFace
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableEditText
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.melratec.utils.ExpandableRelativeLayout
import com.melratec.utils.getColor
import com.melratec.utils.isVisible
import com.melratec.utils.setFillHorizontal
import com.melratec.utils.toPx

class ToolbarSearchView(val context: Context, val listView: SearchableListView? = null, val hint: String? = null, private val onQueryChanged: ((String) -> Unit)? = null) {
    val container = ExpandableRelativeLayout(context)
    lateinit var search: SearchableEditText
    var focusListener: ((Boolean) -> Unit)? = null

    /**
     * Strip height in pixels; it stays 0 until addToToolbar sets it, and toggle expands to this
     * value.
     */
    var height = 0

    fun addToToolbar(toolbarHeight: Int, toolbarWidth: Int, viewGroup: ViewGroup) {
        search = SearchableEditText(context)

        // For a 100 px toolbar this gives 80. The field is then 80 px minus 10 dp tall, 70% of the
        // toolbar width, and has 12 px corners.
        height = (0.8 * toolbarHeight).toInt()

        search.layoutParams = RelativeLayout.LayoutParams((0.7 * toolbarWidth).toInt(), height - 10.toPx()).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        search.background = GradientDrawable().apply {
            cornerRadius = (toolbarHeight * 0.12).toFloat()
            setColor(R.color.background_activity.getColor())
        }
        search.typeface = FleetTypeFace.regular
        search.setTextColor(R.color.md_black_1000.getColor())
        search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        search.setHintTextColor(R.color.text_gray_light.getColor())
        hint?.let { search.hint = it }

        search.setOnQueryChanged(onQueryChanged)
        focusListener?.let { search.setFocusChangedListener(it) }
        search.displayIcon = true

        if (listView != null)
            search.setSearchableList(listView)

        search.loseFocus()

        container.setFillHorizontal()
        container.setBackgroundColor(R.color.md_white_1000.getColor())
        container.addView(search)

        viewGroup.addView(container)

        // The strip is collapsed right after it is added, so it starts hidden until toggle is
        // called.
        container.collapse(0)
    }

    fun setOnFocusChanged(focusListener: (Boolean) -> Unit) {
        this.focusListener = focusListener
    }

    fun toggle() {
        if (container.isVisible) {
            container.collapse()
        } else
            container.expandTo(height)
    }

}
