/*
 * Shows a form dialog for editing Filter.instance. On open, the four switches are loaded from the
 * filter. They are written back only when OK is pressed, which then calls filtersUpdated and
 * closes the dialog. The vehicle group is chosen in GroupsActivity, which answers with a
 * broadcast_group_selected broadcast. The receiver for it is registered while the dialog is open
 * and unregistered when it is dismissed.
 */
package com.fenlevan.scorpionapp.ui.home.filters

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.settings.groups.GroupsActivity
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.melratec.utils.getText
import com.melratec.utils.setVisible

import kotlinx.android.synthetic.main.home_filters.view.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

class FiltersDialog(val context: Context, val filtersUpdated: () -> Unit) {
    val view: View = View.inflate(context, R.layout.home_filters, null)
    val formDialog: FormDialog = FormDialog(null, R.string.common_ok) { _, _ -> okPressed() }
    val filter = Filter.instance
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "broadcast_group_selected" -> {
                    // The group arrives as a JSON string in the "group" extra. A missing extra or
                    // string fails the !! checks and throws, and malformed JSON makes JSONObject
                    // throw.
                    val groupJson = intent.extras!!.getString("group")
                    val group = VehicleGroup(JSONObject(groupJson!!))

                    setGroup(group)
                }
            }
        }
    }

    init {
        formDialog.addView(view)

        // Any exception thrown while unregistering the receiver is ignored, so it does not escape
        // the dismiss listener.
        formDialog.setOnDismissListener {
            try {
                context.unregisterReceiver(receiver)
            } catch (ex: Exception) {
            }
        }

        formDialog.show()

        view.moving.isChecked = filter.moving
        view.idle.isChecked = filter.idle
        view.ignition.isChecked = filter.ignition
        view.parked.isChecked = filter.parked
        setGroup(filter.vehicleGroup)

        view.groupContainer.setVisible(Injector.instance.settings.showGroups)
        view.groupContainer.setOnClickListener {
            context.startActivity<GroupsActivity>(GroupsActivity.GROUP_SELECTION_KEY to true)
        }

        view.clear.setOnClickListener {
            setGroup(null)
        }



        context.registerReceiver(receiver, IntentFilter("broadcast_group_selected"))
    }

    private fun okPressed() {
        filter.setBooleans(
                view.moving.isChecked,
                view.idle.isChecked,
                view.ignition.isChecked,

                view.parked.isChecked
        )

        filtersUpdated()

        formDialog.close()
    }

    /**
     * Unlike the switches, the group is written to the shared filter at once. A group picked or
     * cleared here therefore stays in effect even if the dialog is dismissed without OK. The clear
     * button is visible only while a group is set.
     */
    private fun setGroup(vehicleGroup: VehicleGroup?) {
        view.clear.setVisible(vehicleGroup != null)
        view.group.text = vehicleGroup?.name ?: R.string.common_none.getText()
        filter.vehicleGroup = vehicleGroup
    }
}
