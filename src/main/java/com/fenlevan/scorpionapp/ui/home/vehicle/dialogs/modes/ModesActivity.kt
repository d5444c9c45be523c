/*
 * Runs the vehicle modes screen, which has garage and transport switches, a start and end
 * date-time range, zero-speed logging and a privacy toggle. onCreate builds a ModesPresenter for
 * the vehicle's id and forwards each user change to it. The presenter answers through the
 * ModesContract.View methods below, which set switch values, labels and the loading state, report
 * date errors and send a broadcast. Each date label opens a date picker and then a time picker.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes

import android.content.Intent
import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSuperUser
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.createIntent
import com.melratec.utils.from
import com.melratec.utils.fromFullDate
import com.melratec.utils.fullDate
import com.melratec.utils.getCalendar
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import kotlinx.android.synthetic.main.home_modes.*
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class ModesActivity : BaseActivity(), ModesContract.View {

    /**
     * Set in onCreate before any listener is attached, so every callback below can use it; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: ModesContract.Presenter

    override fun toolbar(): CustomToolbar? { return null }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.home_modes)

        // The vehicle arrives as a JSON string under "vehicle"; the presenter loads it by id.
        presenter = ModesPresenter(this, Vehicle(JSONObject(intent.getStringExtra("vehicle")!!)).id)

        // The view that fired decides the mode; a checked state calls enable and an unchecked one
        // calls disable.
        garageMode.setOnCheckedChangeListener { view, b ->
            val mode: ModesContract.Mode = when (view) {
                garageMode -> ModesContract.Mode.garage
                else -> ModesContract.Mode.transport
            }
            if (b) { presenter.enable(mode) } else { presenter.disable(mode) }
        }
        // The firing view here is transportMode, so the when falls to its else branch and yields
        // transport.
        transportMode.setOnCheckedChangeListener { view, b ->
            val mode: ModesContract.Mode = when (view) {
                garageMode -> ModesContract.Mode.garage
                else -> ModesContract.Mode.transport
            }
            if (b) { presenter.enable(mode) } else { presenter.disable(mode) }
        }
        close.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        startLabel.setOnClickListener {
            // The minimum is the current moment, so a start cannot be picked in the past, down to
            // the time of day when today is chosen.
            selectDate(getString(R.string.modes_select_start_date), minDate = getCalendar(Date())) {
                presenter.selectedStartDate(it)
                // The label changes only after both pickers complete; cancelling either leaves the
                // label and the presenter untouched.
                startLabel.text = it.fullDate()
            }
        }

        endLabel.setOnClickListener {
            // The end picker's minimum begins as the current time and is then adjusted by
            // fromFullDate from the text in startLabel.
            selectDate(getString(R.string.modes_select_end_date), minDate = getCalendar(Date()).fromFullDate(startLabel.text.toString())) {
                presenter.selectedEndDate(it)
                endLabel.text = it.fullDate()
            }
        }
        zeroSpeed.setOnCheckedChangeListener { buttonView, isChecked ->
            presenter.speedLoggingChanged(isChecked)
        }

        // Shown only for a super user; when settings hold no user, the elvis yields false and the
        // toggle stays hidden.
        privacyMode.setVisible(Injector.instance.settings.user?.isSuperUser ?: false)
        privacyMode.setOnCheckedChangeListener { buttonView, isChecked ->
            presenter.privacyModeChanged(isChecked)
        }
    }

    /**
     * Only the two mode switches are locked; the speed and privacy toggles keep their state.
     */
    override fun disableSwitches() {
        garageMode.setSwitchEnabled(false)
        transportMode.setSwitchEnabled(false)
    }

    override fun enableSwitches() {
        garageMode.setSwitchEnabled(true)
        transportMode.setSwitchEnabled(true)
    }

    /**
     * A null value shows the generic select-date prompt, and any other text is shown unchanged.
     */
    override fun setStartEndLabels(start: String?, end: String?) {
        startLabel.text = when (start) {
            null -> R.string.modes_select_date.getText()
            else -> start
        }
        endLabel.text = when (end) {
            null -> R.string.modes_select_date.getText()
            else -> end
        }
    }

    override fun switch(mode: ModesContract.Mode, value: Boolean) {
        when (mode) {
            ModesContract.Mode.garage -> { garageMode.setValue(value) }
            ModesContract.Mode.transport -> { transportMode.setValue(value) }
        }
    }

    /**
     * While loading, all four toggles are disabled, so no further change can be sent until loading
     * is turned off.
     */
    override fun showLoading(option: Boolean) {
        loading.setVisible(option)
        garageMode.isEnabled = !option
        transportMode.isEnabled = !option
        zeroSpeed.isEnabled = !option
        privacyMode.isEnabled = !option
    }

    override fun showSelectDateError() {
        DropdownToast.show(type = 2, message = getString(R.string.modes_selected_dates_error))
    }

    override fun setSpeedLogging(option: Boolean) {
        zeroSpeed.setValue(option)
    }

    override fun setPrivacyMode(option: Boolean) {
        privacyMode.setValue(option)
    }

    /**
     * Sends an intent that has only the broadcast_modes_updated action and no extras.
     */
    override fun notifyModesUpdated() {
        sendBroadcast(Intent("broadcast_modes_updated"))
    }

    /**
     * Chains two dialogs: the date callback opens a 24-hour time picker, and selected runs only
     * once a time is set, getting a Calendar built from the picked year, zero-based month, day,
     * hour, minute and second.
     */
    private fun selectDate(title: String, minDate: Calendar? = null, selected: (Calendar) -> Unit) {
        // Read once, so both pickers open on the date and time at which selectDate was called.
        val cal = Calendar.getInstance()
        val dd = DatePickerDialog.newInstance(
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val timePickerDialog = TimePickerDialog.newInstance(
                    TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute, second ->
                        selected(Calendar.getInstance().from(year, monthOfYear, dayOfMonth, hourOfDay, minute, second))
                    }
                    , cal.get(Calendar.HOUR_OF_DAY)
                    , cal.get(Calendar.MINUTE),
                    true)

                // On the minimum date's own day, the time may not go below its time of day
                minDate?.let { time ->
                    if (time.get(Calendar.YEAR) == year && time.get(Calendar.MONTH) == monthOfYear && time.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
                        timePickerDialog.setMinTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND))
                    }
                }

                timePickerDialog.show(supportFragmentManager,"")
                timePickerDialog.setTitle(title)
            }
            ,cal.get(Calendar.YEAR)
            ,cal.get(Calendar.MONTH)
            ,cal.get(Calendar.DAY_OF_MONTH))

        // This blocks days before minDate; earlier times on that same day are limited in the date
        // callback.
        minDate?.let {
            dd.setMinDate(minDate)
        }
        dd.show(supportFragmentManager,"")
        dd.setTitle(title)
    }

}
