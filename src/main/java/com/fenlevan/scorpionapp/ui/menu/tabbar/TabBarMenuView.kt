/*
 * Shows the menu as a row of equally wide tab cells built from menu items, and passes a tapped
 * cell's item to the listener set through setOnMenuItemSelected. showFragment keeps the fragment
 * back stack in step with the chosen tab. Each fragment is added under its class name as the back
 * stack tag. Choosing a tab whose fragment is already added pops back to that entry instead of
 * adding it again. Cells are matched to items by their shown title, so highlightItem and
 * getItemView rely on titles being unique.
 */
package com.fenlevan.scorpionapp.ui.menu.tabbar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.menu.grid.BaseMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.MenuInterface
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.JLog
import com.fenlevan.scorpionapp.ui.util.views.toolbar.NotificationBanner
import com.melratec.utils.activity
import com.melratec.utils.closeKeyboard
import com.melratec.utils.setFillParent
import com.melratec.utils.supportFragmentManager
import com.melratec.utils.topBackStackEntry
import org.jetbrains.anko.childrenSequence

class TabBarMenuView(context: Context): LinearLayout(context), MenuInterface {

    val layout: View
    override var isOpened: Boolean = true

    override var stickyFragment: BaseDrawerFragment? = null

    init {
        // Inflated without a parent, so the root's XML layout params are not applied by the
        // inflater itself.
        layout = context.activity!!.layoutInflater.inflate(R.layout.menu_tabbar_view, null)
        layout.setFillParent()
        addView(layout)
    }

    val notificationBanner: NotificationBanner
        get() = findViewById(R.id.banner)

    override fun setItems(items: List<BaseMenuItem>) {
        findViewById<LinearLayout>(R.id.tabBar).removeAllViews()
        findViewById<LinearLayout>(R.id.tabBar).requestLayout()
        for (item in items) {
            // The click reports the captured item and ignores the title the cell passes back; the
            // listener is read at click time, so setting it after setItems still works.
            val cell = TabBarMenuViewCell(context, item.title, item.iconId) {
                // on click
                onMenuItemSelected?.invoke(item)
            }
            findViewById<LinearLayout>(R.id.tabBar).addView(cell.apply {
                // Width 0 with weight 1 splits the bar evenly, for example four items each take a
                // quarter.
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                    weight = 1f
                }
            })
        }
        findViewById<LinearLayout>(R.id.tabBar).requestLayout()
    }

    override fun getItemView(titleId: Int): View? {
        val target = context.getString(titleId)
        findViewById<LinearLayout>(R.id.tabBar).childrenSequence().forEach {
            // The cast assumes every child of the tab bar is a cell; the first cell whose label
            // equals the resource string is returned.
            if ((it as TabBarMenuViewCell).title == target) {
                return it
            }
        }
        return null
    }

    override fun close() {

    }

    override fun open() {
        context.closeKeyboard()
    }

    override fun highlightItem(item: BaseMenuItem) {
        val tabBar = findViewById<ViewGroup>(R.id.tabBar)
        for (x in 0 until tabBar.childCount) {
            val cell = tabBar.getChildAt(x) as TabBarMenuViewCell
            // Every cell is recoloured, so the previously selected tab is reset in the same pass.
            cell.setSelected(cell.title == item.title)
        }
    }

    override fun showFragment(fragment: BaseDrawerFragment) {
        val fragmentManager = context.supportFragmentManager!!
        // With an empty back stack the first fragment is simply added.
        if (fragmentManager.backStackEntryCount == 0) {
            Analytics.getInstance().setCrashKey("adding_fragment_from_empty", fragment.title)
            addFragment(fragment)
        } else {
            val topBackStack = fragmentManager.topBackStackEntry
            // If the top entry's tag is this fragment's class name, it is already showing and the
            // stack is left as is.
            if (topBackStack.name != fragment.javaClass.name) {
                // An added fragment below the top is reached by popping; flag 0 keeps the named
                // entry and removes only the ones above it.
                if (fragment.isAdded) {
                    Analytics.getInstance().setCrashKey("popping_to_fragment", fragment.title)
                    popTo(fragment)
                } else {
                    Analytics.getInstance().setCrashKey("adding_fragment", fragment.title)
                    addFragment(fragment)
                }
            }
        }
        // Raised to the top of its parent's drawing order after the fragment change.
        findViewById<LinearLayout>(R.id.tabBar).bringToFront()
    }

    private var onMenuItemSelected: ((item: BaseMenuItem) -> Unit)? = null

    override fun setOnMenuItemSelected(onMenuItemSelected: ((item: BaseMenuItem) -> Unit)?) {
        this.onMenuItemSelected = onMenuItemSelected
    }

    private fun popTo(fragment: BaseDrawerFragment) {
        JLog.e("Popping to $fragment")
        val fragmentManager = context.supportFragmentManager!!
        fragmentManager.popBackStackImmediate(fragment.javaClass.name, 0)
        fragment.onShow()
    }

    private fun addFragment(fragment: BaseDrawerFragment) {
        // Guards against adding the same fragment instance twice.
        if (!fragment.isAdded) {
            JLog.e("Adding $fragment")
            val fragmentManager = context.supportFragmentManager!!
            fragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        }
    }

}
