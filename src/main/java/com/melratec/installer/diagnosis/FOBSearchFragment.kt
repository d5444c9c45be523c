/*
 * Compares the tag list of a tracker's unit, fetched from InstallerRepository, with the FOBs that
 * the hosting InstallerDiagnosisActivity has found, and lets the user tune the Bluetooth RSSI
 * threshold. The tracker constructor starts the fetch, which fills unitVTSTags asynchronously, and
 * onViewCreated binds two lists and a seek bar. On each timer tick, the first list marks every
 * unit tag as present or absent. The second list shows found FOB ids that match none of the unit's
 * tags. The seek bar writes directly into the shared BluetoothHelper.rssiDBThreshold.
 */
package com.melratec.installer.diagnosis

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.data.models.installer.VTSTag
import com.melratec.installer.R
import com.melratec.installer.data.FOB
import com.melratec.installer.data.Tracker
import com.melratec.installer.domain.InstallerRepository
import com.melratec.installer.helpers.BluetoothHelper
import com.melratec.utils.getText
import com.melratec.utils.toast
import com.melratec.utils.views.TimerFragment
import kotlin.math.abs

class FOBSearchFragment() : TimerFragment() {

    val vtsTagsAdapter = VTSTagAdapter { }
    val fobsAdapter = VTSTagAdapter { }

    var unitVTSTags: List<VTSTag> = listOf()

    /**
     * A copy of the activity's FOB list, or an empty list when the fragment is not hosted by
     * InstallerDiagnosisActivity.
     */
    val foundFobs: List<FOB>
        get() {
            val actvity = activity as? InstallerDiagnosisActivity
            return actvity?.fobs?.toList() ?: listOf()
        }

    /**
     * The RSSI value that the full seek bar range maps to.
     */
    val maxRSSI: Int = -60
    override val REFRESH_RATE: Long = 1000

    var tracker: Tracker? = null

    constructor(tracker: Tracker) : this() {
        this.tracker = tracker
        // A null tracker id falls back to unit 0.
        this.loadTags(tracker.id?.toInt() ?: 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.diagnosis_fob, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title).text =
            R.string.fob_search_title.getText().replace("_tracker", tracker?.id?.toString() ?: "")
        requireView().findViewById<RecyclerView>(R.id.vtsRecyclerView).layoutManager =
            LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.vtsRecyclerView).adapter = vtsTagsAdapter
        requireView().findViewById<RecyclerView>(R.id.fobsrecyclerView).layoutManager =
            LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.fobsrecyclerView).adapter = fobsAdapter
        requireView().findViewById<TextView>(R.id.rssiTextView).text = "${BluetoothHelper.rssiDBThreshold}dB"
        val rssiSeekBar = requireView().findViewById<SeekBar>(R.id.rssiThreshold)
        val maxProgress = rssiSeekBar.max
        // Threshold to progress: with -30 dB and a max of 100, -30 / -60 * 100 gives 50.
        rssiSeekBar.progress = (BluetoothHelper.rssiDBThreshold / maxRSSI.toFloat() * maxProgress).toInt()
        setRSSIThreshold(BluetoothHelper.rssiDBThreshold)
        rssiSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                // Inverse mapping: progress 50 of 100 gives 0.5 * -60 = -30 dB.
                val newRSSI = ((progress / maxProgress.toFloat()) * maxRSSI).toInt()
                println("${newRSSI}dB")
                setRSSIThreshold(newRSSI)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })
    }

    fun setRSSIThreshold(newRSSI: Int) {
        // The threshold is taken as a share of -60. For example, -15 gives 0.25 (low) and -30
        // gives 0.5 (medium). -45 gives 0.75, which counts as high because the medium range
        // excludes 0.75.
        val percentageBar = abs(newRSSI / maxRSSI.toFloat());
        requireView().findViewById<TextView>(R.id.rssiTextView).text = when {
            percentageBar <= 0.25 -> {
                R.string.fob_rssi_low.getText()
            }
            percentageBar > 0.25 && percentageBar < 0.75 -> {
                R.string.fob_rssi_medium.getText()
            }
            else -> {
                R.string.fob_rssi_high.getText()
            }
        }
        BluetoothHelper.rssiDBThreshold = newRSSI
    }

    fun loadTags(unitId: Int) {
        // On success, unitVTSTags is replaced. On failure, the message is logged and a toast is
        // shown if the fragment still has a context.
        InstallerRepository.getTags(unitId, { vtsTags ->
            this.unitVTSTags = vtsTags
        }, { error ->
            Log.e("ERROR", error.message)
            context?.toast(R.string.fob_error.getText())
        })
    }

    override fun timerLoop() {
        super.timerLoop()
        activity?.runOnUiThread {
            // Skips the update once the fragment is detached.
            if (isDetached) return@runOnUiThread
            val list = unitVTSTags.map { vtsTag ->
                if (isVTSTagPresent(vtsTag.id)) {
                    VTSTagItem(true, vtsTag.id)
                } else {
                    VTSTagItem(false, vtsTag.id)
                }
            }
            vtsTagsAdapter.updateList(list.toMutableList())
            val fobids = foundFobs.map { it.id }.filterNotNull()
            // Found FOB ids that match no unit tag are listed separately, and all are flagged
            // false.
            val notInTheList = fobids.filterNot { unitVTSTags.any { s -> s.id == it } }
            val mapped = notInTheList.map { VTSTagItem(false, it) }
            fobsAdapter.updateList(mapped.toMutableList())
        }
    }

    fun isVTSTagPresent(tagId: String): Boolean {
        return foundFobs.any { it.id == tagId }
    }
}
