/*
 * Shows a two-row menu of M-series actions and routes each tap by comparing the row's title text
 * with the same string resources used to build the rows. The create row goes through
 * openCreateVehicle, which only proceeds once InstallerApp reports its config as loaded. Otherwise
 * it shows showConfigErrorDialog, whose retry reloads the config and re-enters openCreateVehicle
 * on success. The diagnosis row records an event and opens the diagnosis screen directly.
 */
package com.melratec.installer.series.m

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.melratec.installer.BaseListActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.diagnosis.InstallerDiagnosisActivity
import com.melratec.installer.newVehicle.InstallerFindUnitActivity
import com.melratec.installer.views.InstallerViewHolderBig
import com.melratec.utils.getText
import com.melratec.utils.views.LoadingView
import org.jetbrains.anko.startActivity

class InstallerSeriesMActivity : BaseListActivity() {
    /**
     * Each pair is title then description, and the title is what the click handler matches on, so
     * these titles must stay identical to the strings tested in the when branches below.
     */
    val items = listOf(
            R.string.installer_m_series_create.getText() to R.string.installer_m_series_create_description.getText(),
            R.string.installer_m_series_diagnosis.getText() to R.string.installer_m_series_diagnosis_description.getText())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.installer_m_series.getText())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(R.layout.installer_list_item_big, { InstallerViewHolderBig(it) }) { item: Pair<String, String> ->
            when (item.first) {
                R.string.installer_m_series_create.getText() ->
                    this.openCreateVehicle()
                R.string.installer_m_series_diagnosis.getText() -> {
                    // The event is recorded before the diagnosis screen is started.
                    InstallerApp.fireEvent("installer_bluetooth_start")
                    startActivity<InstallerDiagnosisActivity>()
                }
            }
        }
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).addItems(items)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up is treated as back, while the superclass result is still returned to the caller.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun showConfigErrorDialog() {
        AlertDialog.Builder(this, R.style.AlertDialog)
                .setMessage(R.string.installer_landing_config_error)
                .setPositiveButton(R.string.installer_landing_config_error_retry) { dialog, which ->
                    LoadingView.show()
                    // The callback's Boolean is the load result, and the loading view is hidden
                    // whether it succeeded or failed.
                    InstallerApp.loadConfig {
                        LoadingView.hide()
                        // On failure nothing further happens; the dialog has already closed, so
                        // the user must tap create again.
                        if (it) {
                            // This re-checks isConfigLoaded, so if the config still reports
                            // unloaded, the error dialog appears again.
                            openCreateVehicle()
                        }
                    }
                }
                .setNegativeButton(R.string.installer_landing_config_error_cancel) {
                    // Cancel only dismisses the dialog.
                    dialog, which ->
                }
                .create()
                .show()
    }

    fun openCreateVehicle() {
        // Creation is gated on loaded config because the find-unit screen is only opened from the
        // else branch.
        if (!InstallerApp.isConfigLoaded()) {
            showConfigErrorDialog()
        } else {
            InstallerApp.fireEvent("installer_create_vehicle_start")
            startActivity<InstallerFindUnitActivity>()
        }
    }
}
