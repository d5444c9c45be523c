/*
 * Shows one address lookup result as a list row, giving its three address lines, city and county
 * as one comma-separated line.
 */
package com.melratec.installer.newVehicle

import android.view.View

import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.data.models.installer.InstallerAddressLookup

import kotlinx.android.synthetic.main.installer_address_lookup_list_item.view.*

class InstallerAddressLookupViewHolder(override val view: View): GenericViewHolder<InstallerAddressLookup>(view){
    override fun loadView(item: InstallerAddressLookup) {
        // Parts are joined in fixed order, so a blank third line still leaves its separator, as in
        // "1 High St, Flat 2, , Leeds, Yorks".
        view.title.text = "${item.address}, ${item.addressLine2}, ${item.addressLine3}, ${item.city}, ${item.county}"
    }

}
