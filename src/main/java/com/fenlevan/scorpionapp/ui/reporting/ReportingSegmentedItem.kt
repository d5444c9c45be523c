/*
 * Builds a row of mutually exclusive checkboxes from XML attributes: an optional title, up to
 * three option labels and a type value that every checkbox receives. Single choice is enforced
 * both in each checkbox listener and in setSelected. The registered listener gets the index of a
 * box the user checks while the view is enabled.
 */
package com.fenlevan.scorpionapp.ui.reporting

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.melratec.utils.pxTodp
import com.melratec.utils.setVisible
import kotlinx.android.synthetic.main.view_reporting_segmented_item.view.*

class ReportingSegmentedItem : RelativeLayout, Attributeable {

    private var onValueChangedListener: ((Int) -> Unit)? = null
    private var type = 0
    private var checkboxTitles = listOf<String>()
    // Boxes are kept in the order they were added, and their list positions are the indices used
    // by the listener and by setSelected.
    private var checkboxes: MutableList<Checkbox> = mutableListOf()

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
        inflate(context, R.layout.view_reporting_segmented_item, this)
        attrs?.let {
            title.text = getString(context, it, R.styleable.ReportingSegmentedItem, 4)

            if (title.text.isNullOrEmpty()) title.setVisible(false)

            // Any label whose lookup returns null is dropped, so a missing label gives fewer boxes
            // rather than an empty one.
            checkboxTitles = listOf(
                getString(context, it, R.styleable.ReportingSegmentedItem, 0),
                getString(context, it, R.styleable.ReportingSegmentedItem, 1),
                getString(context, it, R.styleable.ReportingSegmentedItem, 2)
            ).filterNotNull().toList()

            type = getInt(context, it, R.styleable.ReportingSegmentedItem, 3)
        }

        // This runs after the attrs block, so type is already set for each Checkbox; with no
        // attributes no boxes exist and getSelected returns null.
        checkboxTitles.forEach { addCheckbox(it) }
    }


    private fun addCheckbox(title: String) {
        val checkbox = Checkbox(this.context, type).apply {
            this.title = title
        }

        // Zero width with weight 1 gives each box an equal share of the row.
        val checkboxLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT).apply {
            weight = 1f
            marginStart = context.pxTodp(10)
            marginEnd = context.pxTodp(10)
        }

        checkbox.layoutParams = checkboxLayoutParams

        container.addView(checkbox)
        checkbox.setCheckboxListener { _, item ->
            if (isEnabled) {
                if (item.isChecked) {
                    // Unchecks every other box, so only the tapped one stays checked.
                    checkboxes.forEach { it.isChecked = it == item }
                    onValueChangedListener?.invoke(checkboxes.indexOf(item))
                } else item.isChecked = true // the selected box cannot be unchecked
            }
        }
        checkboxes += checkbox
        // Each new box becomes the selection, so after init the last one is checked, e.g. index 2
        // with three labels.
        setSelected(checkboxes.size - 1)
    }

    fun getSelected(): String? = checkboxes.firstOrNull { it.isChecked }?.title

    fun getSelectedIndex(): Int? = checkboxes.firstOrNull { it.isChecked }?.let {
        checkboxes.indexOf(it)
    }

    // The index must be within 0 until the box count, or the list access throws.
    fun setSelected(index: Int) {
        checkboxes.forEach { it.isChecked = false }
        checkboxes[index].isChecked = true
    }

    fun setOnValueChangedListener(listener: (Int) -> Unit) {
        onValueChangedListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        checkboxes.forEach { it.isEnabled = enabled }
    }
}
