/*
 * Puts a toolbar view above an activity's content when constructed. The init block takes the
 * activity's layout container out of its parent, wraps the inflated toolbar and that container in
 * a new vertical LinearLayout, and adds the wrapper back. Title, search and buttons are bound
 * later, in the callback given to setOnViewDrawnListener, because that step reads the toolbar's
 * height and width. Properties changed before that callback runs are the ones it uses, and
 * toolbarFinishedBuildingListener is called at its end.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.SearchToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.ToolbarButton
import com.melratec.utils.LinearLayout
import com.melratec.utils.setFillHorizontal
import com.melratec.utils.setFillParent
import com.melratec.utils.setOnViewDrawnListener
import com.melratec.utils.setVerticalOrientation

class CustomToolbar(
        private val activity: Activity,
        private var title: String? = null,
        internal var leftButton: ToolbarButton? = null,
        internal var rightButton: ToolbarButton? = null,
        var search: ToolbarSearchView? = null
){

    internal var toolbarFinishedBuildingListener: (() -> Unit)? = null

    val toolbar: View
    /**
     * Kept so remove() can detach the toolbar wrapper.
     */
    private var toolbarContainer: LinearLayout? = null

    init {
        // Uses R.id.activity_layout if present, otherwise the first child of the content view; the
        // cast throws if neither gives a ViewGroup.
        val container = activity.findViewById<ViewGroup>(R.id.activity_layout) ?: (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as ViewGroup
        toolbar = activity.layoutInflater.inflate(R.layout.toolbar_content, null)
        toolbarContainer = LinearLayout(activity, listOf(toolbar))
        toolbarContainer!!.setFillHorizontal()
        toolbarContainer!!.setVerticalOrientation()
        val parent = container.parent as ViewGroup
        // The container must leave its parent before it goes into subContainer, because Android
        // rejects adding a view that already has a parent.
        parent.removeView(container)
        val subContainer = LinearLayout(activity, listOf(toolbarContainer!!, container))
        subContainer.setFillParent()
        subContainer.setVerticalOrientation()
        parent.addView(subContainer)

        toolbar.setOnViewDrawnListener {
            toolbar.findViewById<TextView>(R.id.title).text = title

            // Local copy so the mutable property can be smart-cast to non-null.
            val s = search
            if(s != null) {
                // Without a rightButton the search button takes its place, set here before the
                // block below binds it; with one, the search stays open below the title.
                val searchAlwaysOpen = rightButton != null
                rightButton = rightButton ?: SearchToolbarButton {
                    search!!.toggle()
                }
                s.addToToolbar(
                        toolbarHeight = toolbar.height,
                        toolbarWidth = toolbar.width,
                        viewGroup = toolbar.findViewById(R.id.header)
                )
                if (searchAlwaysOpen) s.toggle()
            }

            leftButton?.let {
                // Shadows the leftButton property; it is the ToolbarButton and this name is its
                // image view.
                val leftButton = toolbar.findViewById<ImageView>(R.id.leftButton)
                leftButton?.setImageDrawable(it.getDrawable())
                leftButton?.sizeTo(it)
                val containerView = toolbar.findViewById<LinearLayout>(R.id.leftContainer)
                // The touch listener picks leftButton or rightButton by comparing this view with
                // leftContainer.
                addContainerTouchListener(containerView)
            }

            rightButton?.let {
                val rightButton = toolbar.findViewById<ImageView>(R.id.rightButton)
                rightButton?.setImageDrawable(it.getDrawable())
                rightButton?.sizeTo(it)
                val containerView = toolbar.findViewById<RelativeLayout>(R.id.rightContainer)
                addContainerTouchListener(containerView)
            }

            toolbarFinishedBuildingListener?.invoke()
            toolbar.invalidate()
        }
    }

    /**
     * Writes the view directly; the title field, which the drawn callback reads, is left
     * unchanged.
     */
    fun setTitle(title: String) {
        this.toolbar.findViewById<TextView>(R.id.title)?.text = title
    }

    fun removeSearchFocus() {
        search?.search?.loseFocus()
    }

    /**
     * Throws if search is null; the listener receives the field's text as it is when Done is
     * pressed.
     */
    fun setOnSearchDoneListener(listener: (String) -> Unit) {
        search!!.search.setOnDonePressedListener {
            listener(search!!.search.stringValue)
        }
    }

    /**
     * Only the two buttons are told; the search view is not.
     */
    fun onDestroy() {
        leftButton?.onDestroy()
        rightButton?.onDestroy()
    }

    /**
     * Detaches only the toolbar wrapper; the wrapper that holds the activity content stays in
     * place.
     */
    fun remove() {
        (toolbarContainer?.parent as? ViewGroup)?.removeView(toolbarContainer)
    }

    fun setCustomToolbarFinishedBuilding(toolbarFinishedBuildingListener: () -> Unit) {
        this.toolbarFinishedBuildingListener = toolbarFinishedBuildingListener
    }

    /** Gives a button's image view the button's size by the toolbar's height; a 0 keeps the layout's. */
    private fun ImageView.sizeTo(button: ToolbarButton) {
        val size = button.getSize(toolbar.height)
        // Assigning layoutParams back, even the same object, makes the view request a new layout.
        layoutParams = layoutParams.apply {
            if (size.width != 0) width = size.width
            if (size.height != 0) height = size.height
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    internal fun addContainerTouchListener(view: View) {
        // Resolved once, when the listener is added: any view other than leftContainer acts for
        // rightButton.
        val button: ToolbarButton? = if(view == toolbar.findViewById<LinearLayout>(R.id.leftContainer)) leftButton else rightButton

        // Returning true consumes every event, so the container keeps receiving the UP event after
        // DOWN.
        view.setOnTouchListener { v, event ->
            v.performClick()
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.alpha = 0.5f
                }
                MotionEvent.ACTION_UP -> {
                    view.alpha = 1.0f
                    // Released outside the button, the press is dropped.
                    if (event.x >= 0 && event.x < v.width && event.y >= 0 && event.y < v.height) button?.onToolBarButtonClicked()
                }
            }

            true
        }
    }
}
