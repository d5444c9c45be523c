/*
 * Builds a drawer menu laid out as a grid. The constructor inflates the header and the grid,
 * setItems adds one GridMenuViewCell per item, and tapping a cell sends the matching item to the
 * listener registered through setOnMenuItemSelected. open and close fade the menuLayout view in
 * and out, and showFragment closes the menu before putting the fragment into the activity's
 * activity_layout container. The context must resolve to an activity, because inflation and
 * fragment transactions both rely on it.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.FadeableRelativeLayout
import com.melratec.utils.activity
import com.melratec.utils.closeKeyboard
import com.melratec.utils.color
import com.melratec.utils.isVisible
import com.melratec.utils.load
import com.melratec.utils.setFillParent
import com.melratec.utils.setVisible
import com.melratec.utils.supportFragmentManager
import com.melratec.utils.text

import org.jetbrains.anko.childrenSequence

class GridMenuView(context: Context): LinearLayout(context), MenuInterface {

    val layout: View
    private var opened = false
    override var stickyFragment: BaseDrawerFragment? = null
    private var onMenuItemSelected: ((BaseMenuItem)->Unit)? = null

    init {
        // The layout is inflated without a parent, so fill-parent params are set on it explicitly
        // before it is added.
        layout = context.activity!!.layoutInflater.inflate(R.layout.menu_grid_view, null)
        layout.setFillParent()
        addView(layout)

        layout.findViewById<ImageView>(R.id.logo).load(Injector.instance.settings.logoUrl)
        layout.findViewById<TextView>(R.id.version).text = App.getVersionString()
        layout.findViewById<TextView>(R.id.version).setTextColor(R.color.theme_menu_item_tint_unselected.color)

        layout.findViewById<RelativeLayout>(R.id.menu_account_name).setVisible(false)

        // Header background image, used only when the drawable resource exists
        val bgImgId = context.resources.getIdentifier("", "drawable", context.packageName)
        if (bgImgId != 0) {
            layout.findViewById<View>(R.id.header).setBackgroundColor(Color.TRANSPARENT)
            layout.findViewById<ImageView>(R.id.backgroundImage).setImageDrawable(context.getDrawable(bgImgId))
        }
    }

    override var isOpened: Boolean
        get() {
            // The open state is read from the menu layout's visibility, which fadeIn and fadeOut
            // change.
            val menuLayout = findViewById<FadeableRelativeLayout>(R.id.menuLayout)
            return menuLayout.isVisible
        }
        set(value) {
            opened = value
        }

    override fun setItems(items: List<BaseMenuItem>) {
        // The grid is cleared first, so calling this again replaces the cells instead of appending
        // to them.
        findViewById<GridLayout>(R.id.gridLayout).removeAllViews()
        items.forEach { item ->
            val view = GridMenuViewCell(context, item.title, item.iconId) {onMenuItemSelected?.invoke(item)}.view
            findViewById<GridLayout>(R.id.gridLayout).addView(view)
        }
    }

    override fun showFragment(fragment: BaseDrawerFragment) {
        // The menu fades out while the fragment replaces the current content of activity_layout.
        close()
        context.supportFragmentManager!!.beginTransaction().replace(R.id.activity_layout, fragment).commit()
    }

    override fun setOnMenuItemSelected(onMenuItemSelected: ((BaseMenuItem) -> Unit)?) {
        this.onMenuItemSelected = onMenuItemSelected
    }

    override fun highlightItem(item: BaseMenuItem) {}

    override fun getItemView(titleId: Int): View? {
        val title = titleId.text
        // Compares the resolved resource string with the text each cell shows and returns null
        // when no cell matches; every grid child must be a GridMenuViewCell.
        return findViewById<GridLayout>(R.id.gridLayout).childrenSequence().firstOrNull { (it as GridMenuViewCell).title == title}
    }

    override fun open() {
        context.closeKeyboard()
        // Brought to the front so the overlay draws above its sibling views while it fades in.
        findViewById<FadeableRelativeLayout>(R.id.menuLayout).bringToFront()
        findViewById<FadeableRelativeLayout>(R.id.menuLayout).fadeIn()
    }

    override fun close() {
        findViewById<FadeableRelativeLayout>(R.id.menuLayout).fadeOut()
    }

}
