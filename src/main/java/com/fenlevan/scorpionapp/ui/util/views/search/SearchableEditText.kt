/*
 * Single-line search field that forwards every text change to a linked SearchableListView for
 * filtering, then to an optional query callback. A search icon is drawn at the end side only while
 * displayIcon is true. The icon hides while the field has focus and returns on losing focus if the
 * field is empty. Pressing the IME search action drops focus.
 */
package com.fenlevan.scorpionapp.ui.util.views.search

import android.content.Context
import android.graphics.Rect
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.views.FocusableEditText
import com.melratec.utils.getText

class SearchableEditText : FocusableEditText {

    private var onQueryChanged: ((String) -> Unit)? = null
    private var searchableList: SearchableListView? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Runs from each constructor body after field initializers, so displayIcon is still false and
     * the showIcon(true) below draws nothing; the icon first appears when displayIcon is set to
     * true.
     */
    fun init() {
        setPadding(20, 0, 20, 0)
        maxLines = 1
        inputType = InputType.TYPE_CLASS_TEXT
        imeOptions = EditorInfo.IME_ACTION_SEARCH

        setOnDonePressedListener {
            loseFocus()
        }

        hint = getText(R.string.search_vehicles_placeholder)

        showIcon(true)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        if (focused) {
            showIcon(false)
        } else {
            // With text left in the field, the icon stays hidden after focus is lost.
            if (text.isNullOrEmpty()) {
                showIcon(true)
            }
        }
    }

    var stringValue = ""

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        // The linked list is filtered before onQueryChanged runs, so the callback fires after the
        // list already shows the filtered result.
        stringValue = text.toString()
        searchableList?.queryUpdated(stringValue)
        onQueryChanged?.invoke(stringValue)
    }

    fun setSearchableList(searchableList: SearchableListView) {
        this.searchableList = searchableList
    }

    fun setOnQueryChanged(onQueryChanged: ((String) -> Unit)?) {
        this.onQueryChanged = onQueryChanged
    }

    /**
     * Setting it to true draws the icon at once through showIcon.
     */
    var displayIcon = false
        set(value) {
            field = value
            showIcon(value)
        }

    private fun showIcon(option: Boolean) {
        if (!displayIcon) return

        if (option) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_search)!!
            // Bounds scale the icon to 30% of its intrinsic size, so 48×48 becomes 14×14 after
            // truncation; setCompoundDrawables needs these bounds because it uses them as given.
            drawable.setBounds(0, 0, (0.3*drawable.intrinsicWidth).toInt(), (0.3*drawable.intrinsicHeight).toInt())
            setCompoundDrawables(null,null, drawable, null)
        } else {
            setCompoundDrawables(null, null,null, null)
        }
    }
}
