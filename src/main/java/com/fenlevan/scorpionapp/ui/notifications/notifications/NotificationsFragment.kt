/*
 * Shows alert events in a recycler view and lets a swipe in either direction mark an event as read
 * and take its row off the list. onViewCreated sets up the adapter and swipe handling, then
 * creates the presenter. The presenter then drives this view through showAlertEvents and
 * setNotificationsToZero. Each onResume asks the presenter to reload, which relies on
 * onViewCreated having already set the lateinit presenter.
 */
package com.fenlevan.scorpionapp.ui.notifications.notifications

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.AlertEvent
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.notifications.NotificationsViewHolder
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.createIntent
import com.melratec.utils.setVisible
import kotlinx.android.synthetic.main.notifications.view.*

class NotificationsFragment : BaseDrawerFragment(), NotificationsContract.View {

    private lateinit var presenter: NotificationsPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.notifications, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rows are built from notifications_list_item by NotificationsViewHolder, so the cast in
        // onSwiped holds.
        view.recyclerView.setAdapter(R.layout.notifications_list_item, { NotificationsViewHolder(it) }, null)
        // Swiping an alert either way marks it as read
        val itemTouchHelper =
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT) {
                // Drag directions are 0, so this is never used for reordering.
                override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = true


                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    val holder = (viewHolder as NotificationsViewHolder)
                    // The presenter field is read only when a swipe happens, so creating it after
                    // the callback is set up works.
                    presenter.markAsRead(holder.item!!)
                    // The row is taken off the display right after the presenter is told, using
                    // the holder's current adapter position.
                    view.recyclerView.adapter?.notifyItemRemoved(holder.adapterPosition)
                }
            })
        itemTouchHelper.attachToRecyclerView(view.recyclerView)
        presenter = NotificationsPresenter(this)
    }

    override fun toolbar(): CustomToolbar {
        // This cast throws if the host context is not an AppCompatActivity.
        val activity: Activity = context as AppCompatActivity
        val toolbarTitle = com.melratec.utils.getText(R.string.menu_notifications)
        return CustomToolbar(activity, toolbarTitle)
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewResumed()
    }

    override fun showAlertEvents(alertEvents: List<AlertEvent>) {
        // An empty list shows the noAlertsText view.
        requireView().noAlertsText?.setVisible(alertEvents.isEmpty())
        requireView().recyclerView?.setItems(alertEvents)
    }

    override fun setNotificationsToZero() {
        // The unread count goes out as the string "0" rather than a number, and nothing is sent if
        // the fragment has no context.
        context?.sendBroadcast(createIntent("broadcast_notifications", "unread" to "0"))
    }
}
