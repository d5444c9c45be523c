/*
 * Creates a geofence alert through a two-page pager, where step 1 holds the alert details and step
 * 2 supplies the days and fires submit. On submit, step 1 is validated, and its values are copied
 * into an Alert built from an empty JSONObject. The user's timezone and the chosen days are then
 * added, and the alert is sent through AlertRepository. On success the activity closes; on error
 * it stays open. Back moves to the previous page before leaving the activity.
 */
package com.fenlevan.scorpionapp.ui.geofences.createAlert

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AlertRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.setDays
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.views.DropdownToast
import kotlinx.android.synthetic.main.geofences_create_alert.*
import org.json.JSONObject

/**
 * Both steps are created once (or taken from the fragment manager after recreation) and the adapter
 * always returns these same instances, so the submit
 * listener and the step1Fragment reads below act on the pages actually shown.
 */
class CreateAlertActivity : BaseActivity() {
    val step1Fragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<CreateAlertStep1Fragment>().firstOrNull() ?: CreateAlertStep1Fragment()
    }
    val step2Fragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<CreateAlertStep2Fragment>().firstOrNull() ?: CreateAlertStep2Fragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geofences_create_alert)

        pager.adapter = ScreenSlidePagerAdapter(supportFragmentManager)

        // The getters called here use requireView, so this relies on step 1's view still existing
        // when step 2 submits.
        step2Fragment.setOnSubmitListener { days ->
            if (!step1Fragment.validate()) {
                // validate has already shown its toast, so nothing is created and the form stays
                // as it is.
                return@setOnSubmitListener
            }

            val alert = Alert(JSONObject())
            alert.name = step1Fragment.name
            alert.level = step1Fragment.getlevel()
            alert.description = step1Fragment.description
            // The !! cannot fail here, because validate returns false when geofence is null.
            alert.geofenceId = step1Fragment.geofence!!.id
            // Any activation other than exactly "Entry" becomes an exit alert, including
            // unexpected values.
            alert.type = if (step1Fragment.activation == "Entry") Alert.AlertType.GFENTRY.string else Alert.AlertType.GFEXIT.string
            alert.email = step1Fragment.email
            alert.txt = step1Fragment.phone
            // This throws if settings hold no user.
            alert.timezone = Injector.instance.settings.user!!.timezone
            alert.setDays(days)

            // On error the activity stays open with the entered data, so the user can submit
            // again.
            AlertRepository.createAlert(alert, success = {
                finish()
            }, onError = {
                DropdownToast.show(2, getString(R.string.menu_geofences))
            })
        }
    }

    override fun onBackPressed() {
        // For example, on page 1 back shows page 0, and a second back closes the activity.
        if (pager.currentItem == 0) {
            super.onBackPressed()
        } else {
            pager.currentItem = pager.currentItem - 1
        }
    }

    override fun toolbar(): CustomToolbar? {
        return CustomToolbar(
                this@CreateAlertActivity, getString(R.string.menu_geofences),
                BackToolbarButton(this@CreateAlertActivity)
        )
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) :
            FragmentStatePagerAdapter(fm) {
        /**
         * The page count is fixed: position 0 is step 1, and any other position maps to step 2.
         */
        override fun getCount(): Int = 2

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> step1Fragment
                else -> step2Fragment
            }
        }
    }
}
