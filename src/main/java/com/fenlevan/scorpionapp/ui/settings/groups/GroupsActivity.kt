/*
 * Lists vehicle groups in a searchable list where the user can open a group, create one, or swipe
 * a row to edit or delete it. When launched with the selection flag, a tap instead broadcasts the
 * chosen group as JSON and closes the screen. refreshGroups is the single path that fills the
 * list: it runs on create, after any child activity returns, and after a successful delete. The
 * swipe helper is attached once, after the first load succeeds.
 */
package com.fenlevan.scorpionapp.ui.settings.groups

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.settings.groups.groupvehicles.GroupVehiclesActivity
import com.fenlevan.scorpionapp.ui.settings.groups.newgroup.NewGroupActivity
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.ToolbarSearchView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.SwipeHelper
import com.melratec.utils.getColor
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import com.melratec.utils.toPx
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class GroupsActivity : BaseActivity() {

    /**
     * Set from the launch extras in onCreate and read on every tap, deciding between selecting and
     * opening a group.
     */
    var groupSelection = false
    /**
     * Built on the first successful load only; the isInitialized check keeps later refreshes from
     * attaching a second helper to the same RecyclerView.
     */
    lateinit var swipeHelper: SwipeHelper

    companion object {
        /**
         * Intent extra key; when true, the add button is hidden and taps select a group instead of
         * opening it.
         */
        const val GROUP_SELECTION_KEY = "group_selection"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.groups)

        refreshGroups()

        findViewById<SearchableListView>(R.id.listView).setSearchableListItemListener { item, _ ->
            val group = item as VehicleGroup
            if (groupSelection) {
                // In selection mode the picked group is broadcast back instead of opening it
                App.getInstance().sendBroadcast("broadcast_group_selected", "group" to group.toJSON().toString())
                finish()
            } else {
                startActivity<GroupVehiclesActivity>("vehicleGroupId" to group.id)
            }
        }

        findViewById<FloatingActionButton>(R.id.addButton).setOnClickListener {
            // Request code 0; onActivityResult ignores both codes, so any return from this screen
            // reloads the list.
            startActivityForResult<NewGroupActivity>(0)
        }

        val extras = intent?.extras
        // getBoolean returns false when the key is absent, so an ordinary launch stays in browse
        // mode.
        if (extras != null && extras.getBoolean(GROUP_SELECTION_KEY)) {
            findViewById<FloatingActionButton>(R.id.addButton).setVisible(false)
            groupSelection = true
        }
    }

    override fun toolbar(): CustomToolbar? {
        return CustomToolbar(
            this, R.string.groups_title.getText(), BackToolbarButton(this), search = ToolbarSearchView(
                this, findViewById(R.id.listView), R.string.search_group_placeholder.getText()
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads regardless of requestCode or resultCode, so a cancelled create or edit also
        // refreshes the list.
        refreshGroups()
    }

    private fun refreshGroups() {
        // The success callback replaces the list items on each call; null is passed as the failure
        // callback.
        VehicleGroupRepository.getVehicleGroups({
            // Every row is built as a GroupViewHolder, which the swipe buttons below rely on when
            // they cast the swiped holder.
            findViewById<SearchableListView>(R.id.listView).setItems(it, false, R.layout.groups_list_item) { view -> GroupViewHolder(view) }

            if (!::swipeHelper.isInitialized)
                setSwipeHelper()
        }, null)
    }

    private fun setSwipeHelper() {
        // The !! throws if the list view or its recyclerView is missing, so this must run after
        // setContentView and a first load.
        swipeHelper = object : SwipeHelper(this, findViewById<SearchableListView>(R.id.listView)?.recyclerView!!, 58.toPx()) {
            override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder?, underlayButtons: MutableList<UnderlayButton>?) {

                underlayButtons?.add(UnderlayButton(R.string.groups_edit.getText(), R.color.text_gray_light.getColor(), {
                    // The group is the one the swiped holder shows, so a filtered list picks the right one.
                    openEdit((viewHolder as GroupViewHolder).item as VehicleGroup)
                }))

                underlayButtons?.add(UnderlayButton(R.string.groups_delete.getText(), R.color.md_red_500.getColor(), {
                    openDelete((viewHolder as GroupViewHolder).item as VehicleGroup)
                }))

            }
        }
    }

    private fun openEdit(group: VehicleGroup) {
        // Both callbacks hide the loading view, so it stays up until getGroup answers either way.
        LoadingView.show()

        VehicleGroupRepository.getGroup(
            group.id,
            {
                LoadingView.hide()

                // The freshly fetched group, not the list copy, is passed as JSON under GROUP_KEY;
                // request code 0 means the list reloads on return.
                startActivityForResult<NewGroupActivity>(0, NewGroupActivity.GROUP_KEY to it.toJSON().toString())
            },
            {
                LoadingView.hide()
                DropdownToast.showGenericError()
            })
    }

    private fun openDelete(group: VehicleGroup) {
        val dialog = FormDialog(R.string.groups_delete)
        // Replaces the _group placeholder in the confirmation text with the group's name, or with
        // nothing when the name is null.
        dialog.addText(R.string.groups_delete_confirm.getText().replace("_group", group.name ?: ""))
        dialog.addButton(R.string.common_cancel, R.color.text_gray_light)
        // Here the dialog is closed only after the delete succeeds; a failure just shows the
        // generic error toast.
        dialog.addButton(R.string.common_ok, R.color.fleet_red) {
            VehicleGroupRepository.deleteGroup(group.id, {
                // Reloads from the repository rather than removing the row locally, so the list
                // matches the stored groups.
                refreshGroups()
                dialog.close()
            }, {
                DropdownToast.showGenericError()
            })
        }
        dialog.show()
    }
}
