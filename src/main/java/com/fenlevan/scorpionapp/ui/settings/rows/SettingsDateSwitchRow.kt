/*
 * Extends a switch row with a start and end date range, chosen through two picker dialogs when the
 * switch is turned on. Each date property stores its timestamp and also refreshes its on-screen
 * text, so assigning the property is how the row's labels change. Listeners learn the outcome
 * through onValueChangeListener: true with both dates after a valid pick, and false with nulls
 * when the switch goes off.
 */
package com.fenlevan.scorpionapp.ui.settings.rows

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.fenlevan.scorpionapp.ui.util.views.DateTimePickerDialog
import com.melratec.utils.getCalendar
import com.melratec.utils.getText
import com.melratec.utils.getTimestampCalendar
import com.melratec.utils.timestampToFullDate
import com.melratec.utils.views.DropdownToast
import java.util.Date

class SettingsDateSwitchRow : SettingsSwitchRow, Attributeable {

    private var onValueChangeListener: ((Boolean, start: Long?, end: Long?) -> Unit)? = null

    /**
     * A null value shows the common "none" text instead of a formatted date, and the label is
     * updated before the value is stored.
     */
    var startDate: Long? = null
        set(value) {
            val view = findViewById<TextView>(R.id.start)

            view.text =  value?.timestampToFullDate() ?:  getText(R.string.common_none)

            field = value
        }

    var endDate: Long? = null
        set(value) {
            val view = findViewById<TextView>(R.id.end)

            view.text =  value?.timestampToFullDate() ?:  getText(R.string.common_none)

            field = value
        }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?=null) {
        // The start and end labels come from this layout, so it must be inflated before any date
        // is assigned.
        inflate(context, R.layout.settings_date_selector_row, findViewById<RelativeLayout>(R.id.subContainer))

        // Switching on asks for a start date, then for an end date that must not precede it
        setOnCheckedChangeListener {
            if(it) {
                DateTimePickerDialog(context, getText(R.string.modes_select_start_date), Date().getCalendar()) { startDate ->

                    if(startDate == null) {
                        setValue(false)
                    } else {
                        this.startDate = startDate

                        DateTimePickerDialog(context, getText(R.string.modes_select_end_date), this.startDate?.getTimestampCalendar() ?: Date().getCalendar()) { endDate ->
                            if(endDate != null && endDate >= (this.startDate ?: 0)) {
                                this.endDate = endDate
                                onValueChangeListener?.invoke(true, this.startDate, this.endDate)
                            } else {
                                DropdownToast.show(2, getText(R.string.modes_selected_dates_error))
                                setValue(false)
                            }
                        }
                    }
                }
            } else {
                this.startDate = null
                this.endDate = null
                onValueChangeListener?.invoke(false, null, null)
            }
        }
    }

    fun setOnValueChangeListener(listener: (Boolean, start: Long?, end: Long?) -> Unit) {
        onValueChangeListener = listener
    }

    fun clear() {
        // Turns the switch off first, then resets both labels to the "none" text.
        setValue(false)
        startDate = null
        endDate = null
    }
}
