package com.fenlevan.scorpionapp.ui

import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

/**
 * Base of the screens the menu shows. The menu sets itself as menu before showing the fragment,
 * and the fragment's title comes from its "title" argument.
 */
open class BaseDrawerFragment : Fragment() {

    @get:JvmName("menuActivity")
    var menu: MenuActivity? = null

    fun getMenu() = menu

    val title: String get() = arguments?.getString("title") ?: ""

    open fun toolbar(): CustomToolbar? = null

    override fun onResume() {
        super.onResume()
        menu?.reloadToolbar()
    }

    /**
     * Called by the menu when this fragment is shown again.
     */
    open fun onShow() {
        menu?.reloadToolbar()
    }

    /**
     * Called by the menu when the shown data should be reloaded (e.g. after switching account).
     */
    open fun reloadView() {
    }
}
