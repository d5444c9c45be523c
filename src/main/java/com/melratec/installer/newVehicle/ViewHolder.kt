/*
 * Binds customer search results into list rows, showing each result's company in the row's title
 * view. The holder class is private, so other code obtains it only through
 * `installerFindCustomerBinder`.
 */
package com.melratec.installer.newVehicle

import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.data.models.installer.InstallerCustomerSearchResult
import com.melratec.installer.R

private class ViewHolder(override val view: View): GenericViewHolder<InstallerCustomerSearchResult>(view)
{
    override fun loadView(item: InstallerCustomerSearchResult) {
        view.findViewById<TextView>(R.id.title).text = item.company
    }
}

/**
 * Builds the customer row's view holder for the find-customer list.
 */
fun installerFindCustomerBinder(view: View): GenericViewHolder<InstallerCustomerSearchResult> = ViewHolder(view)
