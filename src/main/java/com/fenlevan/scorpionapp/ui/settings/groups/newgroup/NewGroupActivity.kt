/*
 * Lets the user name a vehicle group and pick its vehicles. It creates a new group, or edits an
 * existing one when the launching intent carries that group as JSON under GROUP_KEY. onCreate
 * wires the save button and the list's selection listener, then loads every vehicle from
 * VehicleRepository into the searchable list and preselects the prefilled group's vehicles.
 * selectedVehicleIds is the shared state: the prefill and the selection listener both overwrite
 * it, and save reads it. Save checks the name and the selection, then calls createGroup or
 * updateGroup, which show a loading view and finish with RESULT_OK on success or show a generic
 * error on failure.
 */
package com.fenlevan.scorpionapp.ui.settings.groups.newgroup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fenlevan.recyklerview.MultipleSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.filter
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsEditTextRow
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.ToolbarSearchView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.activity
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

import org.json.JSONObject

class NewGroupActivity : BaseActivity() {
    /**
     * Ids of the currently checked vehicles; each selection change replaces the whole list rather
     * than appending to it.
     */
    var selectedVehicleIds: List<Int> = listOf()

    val prefillGroup: VehicleGroup?
        get() {
            // The extra is parsed again on every read, so each access builds a fresh VehicleGroup;
            // a missing extra gives null, and a malformed string makes JSONObject throw.
            val data = intent.extras?.getString(GROUP_KEY)
            return data?.let {
                VehicleGroup(JSONObject(data))
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_new_group)

        findViewById<Button>(R.id.save).setOnClickListener {
            val name = findViewById<SettingsEditTextRow>(R.id.name)

            // The checks run in order, so an empty name is reported before an empty selection, and
            // only a form that passes both reaches the repository calls.
            if (name.text.isEmpty()) {
                DropdownToast.show(2, R.string.new_group_error_empty_name)
            } else if (selectedVehicleIds.isEmpty()) {
                DropdownToast.show(2, R.string.add_vehicles_error_no_vehicle_selected)
            } else if (prefillGroup != null) {
                updateGroup()
            } else {
                createGroup()
            }
        }

        findViewById<SettingsEditTextRow>(R.id.name).editText.hint = R.string.new_group_name_hint.getText()

        findViewById<SearchableListView>(R.id.listView).recyclerView.also { recycler ->
            val selectionRecycler = recycler as? MultipleSelectionGenericRecyclerView

            // Each selection change maps the selected rows back to vehicle ids and shows their
            // count, so three checked rows set the counter to 3.
            findViewById<SearchableListView>(R.id.listView).setSearchableListSelectionListener { objects, _ ->
                selectedVehicleIds = objects.map { (it as SelectableVehicle).vehicle.id }

                findViewById<TextView>(R.id.selected).text = selectedVehicleIds.size.toString()
            }
        }

        // Name, count and ids are set up front, so saving without touching the list keeps the
        // group's current vehicles.
        if (prefillGroup != null) {
            findViewById<SettingsEditTextRow>(R.id.name).text = prefillGroup?.name ?: ""
            findViewById<TextView>(R.id.selected).text = (prefillGroup?.vehicles?.size ?: 0).toString()
            selectedVehicleIds = prefillGroup?.vehicles?.map { it.id } ?: listOf()

            loadVehicles(prefillGroup?.vehicles ?: listOf())
        } else {
            loadVehicles(listOf())
        }
    }

    override fun toolbar(): CustomToolbar? {
        return CustomToolbar(activity as AppCompatActivity,
                if (prefillGroup != null) {
                    R.string.update_groups.getText()
                } else {
                    R.string.new_group_title.getText()
                },
                BackToolbarButton(this),
                search = ToolbarSearchView(activity!!, findViewById(R.id.listView))
        )
    }

    /**
     * Whatever activity returns here, with any request or result code, this screen reports
     * RESULT_OK and closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun loadVehicles(preSelect: List<Vehicle>) {
        VehicleRepository.getVehicles({ vehicles ->
            findViewById<SearchableListView>(R.id.listView)
                    .setItems(vehicles.map { SelectableVehicle(it, preSelect.filter(listOf(it)).isNotEmpty()) }, true, R.layout.vehicles_list_item) {
                        SelectableVehicleViewHolder(it)
                    }

            // Preselect the given vehicles by their position in the loaded list
            Handler().postDelayed(
                    {
                        // This runs 200 ms after setItems; a preselected vehicle missing from the
                        // loaded list maps to index -1, because indexOfFirst finds no match.
                        findViewById<SearchableListView>(R.id.listView)
                                .selectItems(preSelect.map { vehicle -> vehicles.indexOfFirst { it.id == vehicle.id } })
                    },
                    200
            )
        },
                          {
                              // On a load failure setItems is never called, so the list stays
                              // unpopulated and only the error toast appears.
                              DropdownToast.showGenericError()
                          }
        )
    }

    fun createGroup() {
        LoadingView.show()

        // Sends the typed name together with the current selectedVehicleIds; the save click
        // handler has already checked both.
        VehicleGroupRepository.createGroup(findViewById<SettingsEditTextRow>(R.id.name).text,
                                           "",
                                           selectedVehicleIds,
                                           {
                                               LoadingView.hide()

                                               setResult(Activity.RESULT_OK)
                                               this.finish()
                                           }, {
                                               LoadingView.hide()

                                               DropdownToast.showGenericError()
                                           }
        )
    }

    fun updateGroup() {
        LoadingView.show()

        // The !! throws if no group was passed in; the save handler calls this only when
        // prefillGroup is non-null.
        VehicleGroupRepository.updateGroup(prefillGroup?.id!!,
                                           findViewById<SettingsEditTextRow>(R.id.name).text,
                                           "",
                                           selectedVehicleIds, {
            LoadingView.hide()

            setResult(Activity.RESULT_OK)
            this.finish()
        }, {
            LoadingView.hide()

            DropdownToast.showGenericError()
        }
        )
    }

    companion object {
        /**
         * Intent extra key whose value must be a VehicleGroup serialized as a JSON string.
         */
        const val GROUP_KEY = "group"
    }
}
