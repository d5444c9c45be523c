/*
 * Menu item that creates its fragment once, at construction, and passes the item title to it as
 * the "title" argument.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

import android.os.Bundle

import com.fenlevan.scorpionapp.ui.BaseDrawerFragment

class FragmentMenuItem(fragmentClass: Class<*>, title: String, iconId: Int) : BaseMenuItem(title, iconId){
    /**
     * Created by reflection through the no-argument constructor, and the class must extend
     * BaseDrawerFragment or the cast throws.
     */
    val fragment: BaseDrawerFragment = fragmentClass.newInstance() as BaseDrawerFragment

    init {
        val bundle = Bundle(1)
        bundle.putString("title", title)
        this.fragment.arguments = bundle
    }
}
