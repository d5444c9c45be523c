/*
 * Shows a two-tab screen of geofences and alerts, each in its own recycler list, and hands list
 * loading and alert deletion to a presenter built when the view is created. The add button and the
 * buttons on each row launch activities for a result, tagged with one of two request codes. When
 * any such activity returns, onActivityResult maps its code to a refresh of the matching list
 * through the presenter, which fills the lists via setGeofences and setAlerts. Which tab is
 * showing is held only in the visibility of the tab cards and containers, which
 * isGeofencesTabActive reads back.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofences

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.geofences.assignVehicles.AssignVehiclesActivity
import com.fenlevan.scorpionapp.ui.geofences.createAlert.CreateAlertActivity
import com.fenlevan.scorpionapp.ui.geofences.geofenceDetails.GeofenceDetailsActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.SlideableFloatingButton
import com.melratec.utils.isVisible
import com.melratec.utils.setVisible

import org.jetbrains.anko.internals.AnkoInternals

class GeofencesFragment : BaseDrawerFragment(), GeofencesContract.View {

    /**
     * Assigned in onViewCreated, so any call that reaches it before then throws.
     */
    private lateinit var presenter: GeofencesContract.Presenter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.geofences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the alerts adapter builds holders, since each AlertViewHolder is
        // given this presenter.
        presenter = GeofencesPresenter(this)

        // The empty item-click lambda means rows react only through their own buttons.
        view.findViewById<NoSelectionGenericRecyclerView>(R.id.geofencesList).setAdapter(
            R.layout.geofences_geofences_list_item,
            { GeofenceViewHolder(it, this) },
            { }
        )

        view.findViewById<NoSelectionGenericRecyclerView>(R.id.alertsList).setAdapter(
            R.layout.geofences_alerts_list_item,
            { AlertViewHolder(it, this, presenter) },
            { }
        )

        view.findViewById<SlideableFloatingButton>(R.id.addButton).setOnClickListener {
            // The add button's target follows the visible container: on the geofences tab it opens
            // the details screen with no extras, to create a geofence; otherwise it opens alert
            // creation.
            if (view.findViewById<LinearLayout>(R.id.geofencesContainer).isVisible) {
                activity?.let { activity ->
                    startActivityForResult(
                        AnkoInternals.createIntent(activity, GeofenceDetailsActivity::class.java, arrayOf<Pair<String, Any?>>()),
                        geofencesRequestCode
                    )
                }
            } else {
                activity?.let { activity ->
                    startActivityForResult(
                        AnkoInternals.createIntent(activity, CreateAlertActivity::class.java, arrayOf<Pair<String, Any?>>()),
                        alertsRequestCode
                    )
                }
            }
        }

        view.findViewById<RelativeLayout>(R.id.alertsTab).setOnClickListener { showAlertsTab() }
        view.findViewById<RelativeLayout>(R.id.geofencesTab).setOnClickListener { showGeofencesTab() }

        // One listener is shared by both lists: scrolling down hides the add button, and scrolling
        // up near the top brings it back.
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Both lists must use a LinearLayoutManager, or this cast throws.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val topPosition = layoutManager.findFirstVisibleItemPosition()


                // Skipping while a slide runs keeps a second slide from starting on top of it.
                if (view.findViewById<SlideableFloatingButton>(R.id.addButton).isAnimating)
                    return

                // For example, with first visible item 1 and dy -12 the button slides in; with
                // first visible item 5 and dy -12 it stays hidden. Any dy above 0 hides a visible
                // button, whatever the position.
                if (topPosition < 2 && dy < 0 && !view.findViewById<SlideableFloatingButton>(R.id.addButton).isVisible) {
                    view.findViewById<SlideableFloatingButton>(R.id.addButton).slideIn(250)
                } else if (dy > 0 && view.findViewById<SlideableFloatingButton>(R.id.addButton).isVisible) {
                    view.findViewById<SlideableFloatingButton>(R.id.addButton).slideOut(250)
                }
            }
        }
        view.findViewById<NoSelectionGenericRecyclerView>(R.id.geofencesList).addOnScrollListener(scrollListener)
        view.findViewById<NoSelectionGenericRecyclerView>(R.id.alertsList).addOnScrollListener(scrollListener)
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(activity as AppCompatActivity, getString(R.string.menu_geofences))

    /**
     * resultCode and data are ignored, so returning by back still refreshes. A request code other
     * than 0 or 1 refreshes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == geofencesRequestCode) presenter.refreshGeofences()
        if (requestCode == alertsRequestCode) presenter.refreshAlerts()
    }

    override fun setGeofences(geofences: List<Geofence>) {
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.geofencesList).setItems(geofences)
    }

    override fun setAlerts(alerts: List<Alert>) {
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.alertsList).setItems(alerts)
    }

    /**
     * Tab state is read from the selected-tab card's visibility rather than kept in a field.
     */
    override fun isGeofencesTabActive() = requireView().findViewById<CardView>(R.id.geofencesTabSelected).isVisible

    /** UI Methods */

    private fun showGeofencesTab() {
        // The guard makes tapping the already active tab do nothing. The four changes leave
        // exactly one card and one container visible.
        if (!requireView().findViewById<CardView>(R.id.geofencesTabSelected).isVisible) {
            requireView().findViewById<CardView>(R.id.alertsTabSelected).setVisible(false)
            requireView().findViewById<CardView>(R.id.geofencesTabSelected).setVisible(true)
            requireView().findViewById<LinearLayout>(R.id.geofencesContainer).setVisible(true)
            requireView().findViewById<LinearLayout>(R.id.alertsContainer).setVisible(false)
        }
    }

    private fun showAlertsTab() {
        // Mirror of showGeofencesTab with the roles of the two tabs swapped.
        if (!requireView().findViewById<CardView>(R.id.alertsTabSelected).isVisible) {
            requireView().findViewById<CardView>(R.id.alertsTabSelected).setVisible(true)
            requireView().findViewById<CardView>(R.id.geofencesTabSelected).setVisible(false)
            requireView().findViewById<LinearLayout>(R.id.geofencesContainer).setVisible(false)
            requireView().findViewById<LinearLayout>(R.id.alertsContainer).setVisible(true)
        }
    }

    /** View Holders */

    class GeofenceViewHolder(override val view: View, val fragment: Fragment) : GenericViewHolder<Geofence>(view) {

        /**
         * The activity is started from the fragment, so its result reaches the fragment's
         * onActivityResult. The geofence travels as JSON text under the "geofence" key, and
         * geofencesRequestCode makes the list refresh on return.
         */
        override fun loadView(item: Geofence) {
            view.findViewById<TextView>(R.id.title).text = item.name

            view.findViewById<Button>(R.id.viewButton).setOnClickListener {
                fragment.activity?.let { activity ->
                    fragment.startActivityForResult(
                        AnkoInternals.createIntent(
                            activity,
                            GeofenceDetailsActivity::class.java,
                            arrayOf<Pair<String, Any?>>("geofence" to item.toJSON().toString())
                        ),
                        geofencesRequestCode
                    )
                }
            }
        }
    }

    /**
     * Holds the presenter so that the delete action can reach it directly from a row.
     */
    class AlertViewHolder(override val view: View, val fragment: Fragment, val presenter: GeofencesContract.Presenter) : GenericViewHolder<Alert>(view) {

        override fun loadView(item: Alert) {
            view.findViewById<TextView>(R.id.alertTitle).text = item.name
            // Each icon shows only when its field is non-null and not blank; a null value gives
            // false and hides the icon.
            view.findViewById<ImageView>(R.id.email).setVisible(item.email?.isNotBlank() ?: false)
            view.findViewById<ImageView>(R.id.sms).setVisible(item.txt?.isNotBlank() ?: false)

            // Uses alertsRequestCode, so the alerts list refreshes after vehicle assignment
            // returns. The alert travels as JSON text under the "alert" key.
            view.findViewById<Button>(R.id.assignVehicles).setOnClickListener {
                fragment.activity?.let { activity ->
                    fragment.startActivityForResult(
                        AnkoInternals.createIntent(
                            activity,
                            AssignVehiclesActivity::class.java,
                            arrayOf<Pair<String, Any?>>("alert" to item.toJSON().toString())
                        ),
                        alertsRequestCode
                    )
                }
            }

            view.findViewById<ImageView>(R.id.delete).setOnClickListener {
                val builder = AlertDialog.Builder(fragment.activity!!)
                // A null listener lets Cancel just close the dialog.
                builder.setNegativeButton("Cancel", null)
                // Deletion happens only on Ok. Updating the list afterwards is left to the
                // presenter.
                builder.setPositiveButton("Ok") { _, _ ->
                    presenter.deleteAlert(item)
                }
                builder.setTitle(view.context.getString(R.string.menu_geofences))
                builder.show()
            }
        }
    }

    companion object {
        /**
         * The view holders use these codes as well, and onActivityResult tells the lists apart by
         * them, so the two values must stay different.
         */
        const val geofencesRequestCode = 0
        const val alertsRequestCode = 1
    }
}
