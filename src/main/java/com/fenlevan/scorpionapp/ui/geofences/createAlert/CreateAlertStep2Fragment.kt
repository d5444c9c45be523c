/*
 * Builds a screen with one row for each Alert.Days value, lets the user set a start and end time
 * on every row through a time picker dialog, and passes the resulting list of Day objects to a
 * callback when the create button is pressed. onViewCreated creates the list once and hands it to
 * the recycler view. Each ViewHolder edits those same Day instances, so the list given to the
 * listener carries every edit. The callback has to be assigned before the button press, or the
 * press is ignored.
 */
package com.fenlevan.scorpionapp.ui.geofences.createAlert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Alert
import com.melratec.utils.fromHoursMinutes
import com.melratec.utils.toShortTime
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date

/**
 * A picked time is written back to its Day, and submit reads the days in order.
 */
class CreateAlertStep2Fragment: Fragment() {

    /**
     * Stays null until setOnSubmitListener or a direct assignment sets it.
     */
    var submitListener:((List<Day>) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.geofences_create_alert_step_2, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The row factory passes this fragment to every ViewHolder so that its pickers can attach
        // to the fragment's child fragment manager.
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(R.layout.geofences_create_alert_step_2_list_item, {
            ViewHolder(it, this)
        }) {
        }

        // Rows follow the declaration order of the enum, and weekDay holds each constant's name;
        // start and end default to the bounds of the day on which the view was created.
        val days = Alert.Days.values().map { Day(weekDay = it.name) }
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            .setItems(days)

        requireView().findViewById<Button>(R.id.createAlert)
            .setOnClickListener {
                // With no listener set, the click does nothing; each row contributes one Day.
                submitListener?.invoke(days)
            }

    }

    fun setOnSubmitListener(onSubmitListener: (List<Day>) -> Unit) {
        this.submitListener = onSubmitListener
    }

    /**
     * The fragment reference is used only to show the picker dialog.
     */
    class ViewHolder(override val view: View, val fragment: Fragment): GenericViewHolder<Day>(view) {

        override fun loadView(item: Day) {
            view.findViewById<TextView>(R.id.weekDay).text = item.weekDay
            view.findViewById<TextView>(R.id.startDate).text = item.startDate.toShortTime()
            view.findViewById<TextView>(R.id.endDate).text = item.endDate.toShortTime()
            // The picker updates the label and the item, so the submitted time matches what is
            // shown, also after the row is bound again.
            view.findViewById<TextView>(R.id.startDate)
                .setOnClickListener {
                   showPicker {
                       view.findViewById<TextView>(R.id.startDate).text = it.toShortTime()
                       item.startDate = it
                   }
                }

            view.findViewById<TextView>(R.id.endDate)
                .setOnClickListener {
                    showPicker {
                        view.findViewById<TextView>(R.id.endDate).text = it.toShortTime()
                        item.endDate = it

                    }

                }
        }

        /**
         * The dialog opens at the current hour and minute in 24-hour mode, and the picked seconds
         * are dropped. The chosen hour and minute are applied to a new Date() through
         * fromHoursMinutes before the result reaches the caller.
         */
        fun showPicker(selected: (Date) -> Unit) {
            val calendar: Calendar = Calendar.getInstance()

            val timePickerDialog = TimePickerDialog.newInstance(
                { view, hourOfDay, minute, second ->
                    val startDate = Date().fromHoursMinutes(hourOfDay, minute)
                    selected(startDate)

                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            );
            // Shown with a null tag, so the dialog cannot be looked up again by tag.
            timePickerDialog.show(fragment.childFragmentManager, null)
        }
    }
}
