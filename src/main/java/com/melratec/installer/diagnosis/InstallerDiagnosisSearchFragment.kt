/*
 * Shows the trackers found by the hosting InstallerDiagnosisActivity and passes a tapped tracker
 * to onTrackerSelected. On each timer tick it posts to the UI thread and hands the activity's
 * trackers list to the adapter, which then shares that list object. View setup wires the list, a
 * logo link, the version label and a "not listed" info dialog.
 */
package com.melratec.installer.diagnosis

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.data.Tracker
import com.melratec.utils.views.TimerFragment
import org.jetbrains.anko.browse

class InstallerDiagnosisSearchFragment: TimerFragment() {
    /**
     * The lambda reads onTrackerSelected at tap time, so the callback can be assigned after
     * construction; taps do nothing while it is null.
     */
    val searchAdapter = InstallerDiagnosisSearchAdapter(onItemClickListener = {
        onTrackerSelected?.invoke(it)
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.diagnosis_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! requires the fragment to be attached when its view is created.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = searchAdapter
        requireView().findViewById<ImageView>(R.id.logo).setOnClickListener {
            activity?.browse("https://www.vendor.example")
        }
        requireView().findViewById<TextView>(R.id.version).text = InstallerApp.versionString

        requireView().findViewById<TextView>(R.id.notListed).setOnClickListener {
            // The OK button has an empty listener, so tapping it only closes the dialog.
            AlertDialog.Builder(activity!!, R.style.AlertDialog)
                .setMessage(R.string.search_not_listed_message)
                .setNegativeButton(R.string.common_ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                    }
                })
                .show()
        }
        view.findViewById<TextView>(R.id.version).text = InstallerApp.versionString
    }

    override fun timerLoop() {
        super.timerLoop()
        var activity = activity as? InstallerDiagnosisActivity
        activity?.let {
            it.runOnUiThread(object : Runnable {
                override fun run() {
                    // The adapter is refreshed from the activity's current list only while the
                    // fragment is still attached.
                    if (!isDetached) searchAdapter.updateList(it.trackers)
                }
            })
        }
    }

    /**
     * Assigned by the owner to receive the tracker from a tapped row.
     */
    var onTrackerSelected: ((Tracker) -> Unit)? = null
}
