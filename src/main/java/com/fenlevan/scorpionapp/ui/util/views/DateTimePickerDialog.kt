/*
 * Constructing this class at once shows a date picker, and choosing a day opens a time picker. The
 * combined moment reaches selected as Unix seconds, or as null if either dialog is cancelled. Both
 * pickers start at the current date and time. minDate limits the days and, on that same day only,
 * the earliest time.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.content.Context
import com.melratec.utils.from
import com.melratec.utils.supportFragmentManager
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar

class DateTimePickerDialog(
    context: Context,
    title: String,
    minDate: Calendar? = null,
    selected: (timestamp: Long?) -> Unit,
) {
    init {
        val currentDate = Calendar.getInstance()
        val dateDialog = DatePickerDialog.newInstance(
            { _, year, monthOfYear, dayOfMonth ->
                val timeDialog = TimePickerDialog.newInstance(
                    { _, hourOfDay, minute, second ->
                        val tempDate = Calendar.getInstance()
                        // Integer division by 1000 turns the Calendar's milliseconds into whole
                        // seconds, so 5999 ms becomes 5.
                        selected(
                            tempDate.from(year, monthOfYear, dayOfMonth, hourOfDay, minute, second)
                                .timeInMillis / 1000
                        )
                    },
                    currentDate[Calendar.HOUR_OF_DAY],
                    currentDate[Calendar.MINUTE],
                    true
                )
                // A null minDate makes this test false. A later day keeps the full range of hours.
                if (minDate?.get(Calendar.YEAR) == year &&
                    minDate[Calendar.MONTH] == monthOfYear &&
                    minDate[Calendar.DAY_OF_MONTH] == dayOfMonth
                )
                    timeDialog.setMinTime(
                        minDate[Calendar.HOUR_OF_DAY],
                        minDate[Calendar.MINUTE],
                        minDate[Calendar.SECOND]
                    )
                // The context must supply a fragment manager, or the non-null assertion throws.
                timeDialog.show(context.supportFragmentManager!!, "")
                // Cancelling after a date was chosen still reports null, so the caller learns the
                // whole choice was abandoned.
                timeDialog.setOnCancelListener { selected(null) }
                timeDialog.setTitle(title)
            },
            currentDate[Calendar.YEAR],
            currentDate[Calendar.MONTH],
            currentDate[Calendar.DAY_OF_MONTH]
        )
        if (minDate != null) dateDialog.minDate = minDate
        dateDialog.show(context.supportFragmentManager!!, "")
        dateDialog.setOnCancelListener { selected(null) }
        dateDialog.setTitle(title)
    }
}
