/*
 * Builds a drawer side menu from an inflated layout with a header (logo, account row, arrow), a
 * credentials panel and a vertical list of menu cells. Items given to setItems become
 * TableMenuViewCell rows, and their clicks, like logout from the credentials panel, go to the one
 * callback stored by setOnMenuItemSelected. showFragment switches the activity's fragments through
 * back stack entries named after each fragment's class name, adding a fragment only when no entry
 * for it exists, then closes the drawer. Header text and icon colors are picked from the lightness
 * of the menu background.
 */
package com.fenlevan.scorpionapp.ui.menu.table

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.fenlevan.scorpionapp.data.interfaces.fullName
import com.google.android.material.navigation.NavigationView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.menu.grid.BaseMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.LogoutMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.MenuInterface
import com.fenlevan.scorpionapp.ui.menu.table.credentials.CredentialsView
import com.melratec.utils.tint
import com.melratec.utils.closeKeyboard
import com.melratec.utils.supportFragmentManager
import com.melratec.utils.activity
import com.melratec.utils.topBackStackEntry
import com.melratec.utils.getColor
import com.melratec.utils.isLightColor
import com.melratec.utils.RotatableImageView
import com.melratec.utils.setFillParent
import com.melratec.utils.load
import com.melratec.utils.isVisible
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.childrenSequence

/**
 * Side menu shown in a drawer, listing the menu items as table cells.
 */
class TableMenuView(context: Context)
    : LinearLayout(context)
    , MenuInterface {

    /**
     * Inflated without a parent, then sized to fill and added in init; the context must resolve to
     * an activity or the !! throws.
     */
    val layout: View = (context.activity!!).layoutInflater.inflate(R.layout.menu_table_view, null)

    private val header = layout.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)

    private var onMenuItemSelected: ((BaseMenuItem) -> Unit)? = null

    /**
     * The getter reads the drawer's live state for the start edge, not the stored flag.
     */
    override var isOpened: Boolean
        get() = findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)
        set(value) {
            opened = value
        }

    /**
     * showFragment compares against this: the sticky fragment is added only when the back stack is
     * empty, otherwise the stack is popped back to its entry.
     */
    override var stickyFragment: BaseDrawerFragment? = null

    private var opened = false

    init {
        layout.setFillParent()
        addView(layout)

        header.findViewById<ImageView>(R.id.logo).load(Injector.instance.settings.logoUrl)
        layout.findViewById<TextView>(R.id.version).text = App.versionString

        if (Injector.instance.settings.user == null) {
            header.findViewById<RelativeLayout>(R.id.menu_account_name).isVisible = false
        }

        header.findViewById<RelativeLayout>(R.id.menu_account_name).setOnClickListener {
            val credentials = findViewById<CredentialsView>(R.id.credentialsView)
            // Toggles the panel, showing it when currently hidden and hiding it otherwise.
            showCredentials(!credentials.isVisible)
        }

        layout.findViewById<CredentialsView>(R.id.credentialsView).setOnLogoutListener {
            logout()
        }

        // After a user update the name is refreshed, the first fragment that is not hidden is cast
        // to BaseDrawerFragment and reloaded, and the panel closes.
        layout.findViewById<CredentialsView>(R.id.credentialsView).setOnUserUpdateListener {
            showUserName()
            (context.supportFragmentManager?.fragments?.first { !it.isHidden } as BaseDrawerFragment).reloadView()
            showCredentials(false)
        }


        // A light menu background gets dark gray text and icons, a dark one gets white.
        val colorId = if (R.color.theme_menu_background.getColor().isLightColor)
            R.color.theme_text_gray_dark
        else
            R.color.md_white_1000

        header.findViewById<TextView>(R.id.account_name).setTextColor(colorId.getColor())
        header.findViewById<ImageView>(R.id.account_icon).tint(colorId.getColor())
        header.findViewById<RotatableImageView>(R.id.arrow).tint(colorId.getColor())

        layout.findViewById<ImageView>(R.id.poweredBy).isVisible = false

        showUserName()

        // Duration 0 hides the panel at once, so it starts collapsed with the arrow at 0 degrees.
        layout.findViewById<CredentialsView>(R.id.credentialsView).fadeOut(0)
    }

    private fun logout() {
        // Logout goes through the same callback as menu items, as a LogoutMenuItem with an empty
        // title and icon id 0.
        onMenuItemSelected?.invoke(LogoutMenuItem("", 0))
    }

    private fun showUserName() {
        // With no user the name text is left as the layout set it.
        Injector.instance.settings.user?.let {
            val name = it.fullName
            header.findViewById<TextView>(R.id.account_name).text = name
        }
    }

    private fun showCredentials(option: Boolean) {
        if (option) {
            header.findViewById<RotatableImageView>(R.id.arrow).rotate(0f, 180f)
            findViewById<CredentialsView>(R.id.credentialsView).fadeIn()
        } else {
            header.findViewById<RotatableImageView>(R.id.arrow).rotate(180f, 0f)
            findViewById<CredentialsView>(R.id.credentialsView).fadeOut()
        }
    }

    override fun setItems(items: List<BaseMenuItem>) {
        // Clearing first makes each call replace the rows rather than append to them.
        findViewById<LinearLayout>(R.id.tableView).removeAllViews()
        findViewById<LinearLayout>(R.id.tableView).requestLayout()

        items.forEach { item ->
            val cell = TableMenuViewCell(context, item.title, item.iconId, { onMenuItemSelected?.invoke(item) })
            findViewById<LinearLayout>(R.id.tableView).addView(cell)
        }

        findViewById<LinearLayout>(R.id.tableView).requestLayout()
    }

    override fun getItemView(titleId: Int): View? {
        // Cells are matched by displayed text against the resolved string, returning the first
        // match or null.
        val title = context.getString(titleId)
        return findViewById<LinearLayout>(R.id.tableView).childrenSequence().firstOrNull {
            (it as TableMenuViewCell).title == title
        }
    }

    override fun open() {
        context.closeKeyboard()
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
    }

    override fun close() {
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    /**
     * Selection is decided by title equality, so every cell whose title matches is selected and
     * all others are deselected.
     */
    override fun highlightItem(item: BaseMenuItem) {
        val table: LinearLayout = findViewById(R.id.tableView)
        for (i in 0 until table.childCount) {
            (table.getChildAt(i) as TableMenuViewCell).isSelected = (table.getChildAt(i) as TableMenuViewCell).title == item.title
        }
    }

    override fun showFragment(fragment: BaseDrawerFragment) {
        val fm = context.supportFragmentManager!!

        if (fragment == stickyFragment) {
            if (fm.backStackEntryCount == 0) {
                addFragment(fragment)
            } else {
                // Flag 0 pops only the entries above the named one, leaving the sticky fragment on
                // top.
                fm.popBackStackImmediate(stickyFragment!!.javaClass.name, 0)
                stickyFragment!!.onShow()
            }
        } else {
            // If this class is already on top nothing changes. Otherwise, with stack [A, B, C],
            // showing B pops C and calls B.onShow(), while showing D finds no entry and adds it,
            // giving [A, B, C, D].
            if (fm.topBackStackEntry.name != fragment.javaClass.name) {
                if (!fm.popBackStackImmediate(fragment.javaClass.name, 0)) {
                    addFragment(fragment)
                } else {
                    fragment.onShow()
                }
            }
        }

        // The drawer close runs in a uiThread block queued from a background task, so it happens
        // after this call has returned.
        doAsync {
            uiThread {
                it.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            }
        }
    }

    override fun setOnMenuItemSelected(onMenuItemSelected: ((BaseMenuItem) -> Unit)?) {
        this.onMenuItemSelected = onMenuItemSelected
    }

    private fun addFragment(fragment: BaseDrawerFragment) {
        val fm = (context.supportFragmentManager!!)
        // The back stack entry is named after the fragment's class name, which the pops in
        // showFragment search for.
        fm.beginTransaction().add(R.id.activity_layout, fragment).addToBackStack(fragment.javaClass.name).commit()
    }
}
