/*
 * Fragment counterpart of ListActivity for drawer screens. It inflates the same list layout in
 * onCreateView, binds listView from the inflated view, and routes setItems and setViewHolder
 * explicitly to ContextList's implementations.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableViewHolder

abstract class ListFragment<T : Searchable> : BaseDrawerFragment(), ContextList<T> {

    override var listView: SearchableListView? = null
    override var viewHolderClass: Class<SearchableViewHolder>? = null
    override var layoutId: Int = 0

    /**
     * super<ContextList> pins the call to the ContextList implementation of this member.
     */
    override fun setItems(items: List<T>) {
        super<ContextList>.setItems(items)
    }

    override fun setViewHolder(viewId:Int, c:Class<SearchableViewHolder>?) {
        super<ContextList>.setViewHolder(viewId, c)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.list, container, false)
        // The lookup runs on the inflated view because it is not yet attached to the container
        // (attachToRoot is false); listView is null before onCreateView runs.
        listView = view.findViewById(com.melratec.scorpionapp.safeandsound.R.id.listView)
        return view
    }
}
