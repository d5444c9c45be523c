/*
 * Builds the app settings screen in onCreate: each control is first set from SettingsManager (or
 * from the user's stored units) and then wired to write changes back. Distance units are saved
 * through UserUpdateHandler behind a loading indicator, while most other toggles write straight to
 * settings. The lock on exit, biometric login and PIN controls depend on each other. setLockOnExit
 * turns locking on only if biometric login or a PIN already exists; otherwise it opens
 * SetPINDialog, whose result goes back into setLockOnExit.
 */
package com.fenlevan.scorpionapp.ui.settings.appsettings

import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.info.InfoActivity
import com.fenlevan.scorpionapp.ui.account.privacy.PolicyActivity
import com.fenlevan.scorpionapp.ui.account.setpin.SetPINDialog
import com.fenlevan.scorpionapp.ui.settings.UserUpdateHandler
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getColor
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import kotlinx.android.synthetic.main.app_settings.*
import org.jetbrains.anko.startActivity

class AppSettingsActivity : BaseActivity() {
    private val settingsManager = Injector.getInstance().settings
    internal val userUpdateHandler = UserUpdateHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_settings)

        // The user's own units take precedence over the settings value, and a checked switch means
        // KMS. Each switch here gets its initial state before its listener is attached, so setting
        // it up never triggers a save.
        units.switch.isChecked = (userUpdateHandler.user?.distanceUnits ?: settingsManager.units) == User.DistanceUnits.KMS
        units.switch.setOnCheckedChangeListener { _, isChecked ->
            val distanceUnits = if(isChecked) User.DistanceUnits.KMS else User.DistanceUnits.MILES
            // The loading indicator stays until updateUnits calls back; the callback clears it.
            units.showLoading()
            userUpdateHandler.updateUnits(distanceUnits) {
                units.showLoading(false)
            }
        }

        // The label holds the stored style text, which openMapSelection later matches against the
        // localized style names.
        mapType.label.text = settingsManager.mapStyle
        mapType.setOnClickListener {
            openMapSelection()
        }

        pushNotifications.switch.isChecked = settingsManager.notificationsEnabled()
        pushNotifications.switch.setOnCheckedChangeListener { _, isChecked ->
            settingsManager.setNotificationsEnabled(isChecked)
        }

        googleMaps.switch.isChecked = settingsManager.useGMaps
        googleMaps.switch.setOnCheckedChangeListener { _, isChecked ->
            settingsManager.useGMaps = isChecked
        }

        lockOnExit.switch.isChecked = Injector.getInstance().settings.lockOnExit
        lockOnExit.switch.setOnCheckedChangeListener { _, isChecked ->
            setLockOnExit(isChecked)
        }

        setPin.button.setOnClickListener {
            setPin()
        }

        // The row is hidden but still filled in and wired, so its listener keeps working if it is
        // shown.
        setVisible(phoneId, false)
        phoneId.editText.inputType = InputType.TYPE_CLASS_NUMBER
        phoneId.editText.setText(settingsManager.phoneId?.toString())
        // Commits on the IME Search or Done action, or on a hardware Enter key-down. keyEvent is
        // null for IME actions, which is why it is null-checked before isShiftPressed.
        phoneId.editText.setOnEditorActionListener { view, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || keyEvent != null &&
                    keyEvent.action == KeyEvent.ACTION_DOWN &&
                    keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent == null || !keyEvent.isShiftPressed) {
                    // Text that is not a number or is outside the Int range also parses to null
                    // and clears the stored phoneId.
                    val phoneId = view.text.toString().toIntOrNull()
                    settingsManager.phoneId = phoneId
                    // Writes back the parsed value, so "007" becomes "7" and an empty field clears it.
                    view.text = phoneId?.toString() ?: ""
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }

        pattern.switch.isChecked = settingsManager.bioLogin
        pattern.findViewById<TextView>(R.id.title).setText(if(App.getInstance().isFingerprintAvailable())
            R.string.create_pin_fingerprint.getText()
        else
            R.string.create_pin_pattern.getText()
        )
        // bioLogin is written before setLockOnExit, so enabling it lets setLockOnExit(true) turn
        // locking on without opening the PIN dialog. Disabling it turns locking off only when no
        // PIN is set; with a PIN, locking stays on.
        pattern.switch.setOnCheckedChangeListener { _, isChecked ->
            settingsManager.bioLogin = isChecked
            if(isChecked)
                setLockOnExit(isChecked)
            else if(!isChecked && settingsManager.pin == null)
                setLockOnExit(isChecked)
        }
        // The listener is already attached, so forcing the switch off here also clears bioLogin if
        // it was on.
        if(!App.getInstance().isBiometricAvailable()) {
            pattern.switch.isEnabled = false
            pattern.switch.isChecked = false
            pattern.findViewById<TextView>(R.id.title).setTextColor(R.color.text_gray.getColor())
        }

        terms.setOnClickListener { startActivity<InfoActivity>("type" to "terms") }
        policy.setOnClickListener { startActivity<PolicyActivity>("policyType" to "privacy") }
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(this, R.string.app_settings_title.getText(), BackToolbarButton(this))
    }

    private fun openMapSelection() {
        val mapSelections = Injector.getInstance().settings.mapStyles.map {
            getString(it)
        }
        // If the stored style is not in the list, indexOf gives -1 and the dialog opens with
        // nothing preselected.
        val selectedMap = mapSelections.indexOf(settingsManager.mapStyle)
        val alert = AlertDialog.Builder(this, R.style.AlertDialog)
        // A tap saves the style and updates the label at once; OK and Cancel have no listeners, so
        // they only dismiss the dialog.
        alert.setSingleChoiceItems(mapSelections.toTypedArray(), selectedMap, { _, whichButton ->
            settingsManager.mapStyle = mapSelections[whichButton]
            mapType.label.text = mapSelections[whichButton]
        })
        alert.setNegativeButton(getString(android.R.string.cancel), null)
        alert.setPositiveButton(getString(android.R.string.ok), null)
        alert.setTitle(getString(R.string.account_map_type))
        alert.show()
    }

    /**
     * Keeps the switch and the stored flag in step. Turning locking on without biometric login or
     * a PIN stores nothing and opens the PIN dialog instead.
     */
    private fun setLockOnExit(isChecked: Boolean) {
        if(isChecked) {
            if(settingsManager.bioLogin || settingsManager.pin != null) {
                lockOnExit.switch.isChecked = true
                settingsManager.lockOnExit = true
            }
            else {
                setPin()
            }
        }
        else {
            lockOnExit.switch.isChecked = false
            settingsManager.lockOnExit = false
        }
    }

    private fun setPin() {
        // The Boolean that SetPINDialog passes to its callback goes straight into setLockOnExit,
        // so a true result turns locking on once the PIN exists.
        SetPINDialog {
            setLockOnExit(it)
        }
    }


}
