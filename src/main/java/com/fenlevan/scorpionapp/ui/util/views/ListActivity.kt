/*
 * Base activity for screens that show a searchable list. It inflates the shared list layout and
 * binds listView in onCreate. The overridden ContextList members start empty, so subclasses supply
 * the toolbar and any item or view holder setup.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.os.Bundle

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableViewHolder
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

abstract class ListActivity<T : Searchable> : BaseActivity(), ContextList<T> {

    override var listView: SearchableListView? = null
    override var viewHolderClass: Class<SearchableViewHolder>? = null
    override var layoutId: Int = 0

    abstract override fun toolbar() : CustomToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list)
        // listView stays null until this lookup, so list work must come after super.onCreate.
        listView = findViewById(com.melratec.scorpionapp.safeandsound.R.id.listView)
    }
}
