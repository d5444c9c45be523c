/*
 * Shows the details of one chosen variant and lets the user open or request its document. In
 * onCreate, the model, variant and year arrive as JSON strings in the launching intent and are
 * parsed before anything else runs. They are then shown as label/value rows in a recycler view.
 * The action button reads the variant's download link twice: once to pick its label and again on
 * each click to choose between opening the document viewer and the request flow. The request flow
 * is a confirmation dialog, then a repository call behind a loading view, then a success dialog.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVariant
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXYear
import com.melratec.installer.BaseActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.utils.getText
import com.melratec.utils.views.LoadingView
import kotlinx.android.synthetic.main.installer_series_x_options.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class InstallerSeriesXOptionsActivity: BaseActivity() {

    /**
     * Intent extra keys for the JSON strings. InstallerSeriesXVariantListActivity fills all three
     * when it starts this screen.
     */
    companion object {
        const val OPTIONS_VARIANT_KEY: String = "variant"
        const val OPTIONS_MODEL_KEY: String = "model"
        const val OPTIONS_YEAR_KEY: String = "year"
    }

    /**
     * These are assigned at the top of onCreate, before super.onCreate, so they are already set
     * when the base class runs its own setup.
     */
    lateinit var variant: SeriesXVariant
    lateinit var model: SeriesXModel
    lateinit var year: SeriesXYear

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each extra must be present and hold valid JSON. A missing extra throws at the !!, and
        // malformed text throws a JSONException from the JSONObject constructor.
        model = SeriesXModel(JSONObject(intent.getStringExtra(OPTIONS_MODEL_KEY)!!))
        variant = SeriesXVariant(JSONObject(intent.getStringExtra(OPTIONS_VARIANT_KEY)!!))
        year = SeriesXYear(JSONObject(intent.getStringExtra(OPTIONS_YEAR_KEY)!!))

        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_series_x_options)
        title = R.string.installer_x_series_variant.getText()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Each row is bound by InstallerSeriesXOptionsViewHolder, with the label as title and the
        // value as text.
        recyclerView.setAdapter(R.layout.installer_series_x_options_list_item, ::InstallerSeriesXOptionsViewHolder, { })
        // Some values are derived. A saveStopStart of 0 shows "No" and any other value, such as 1,
        // shows "Yes". A null comment shows "N/A". Inputs A and B are joined as "A,\nB", so each
        // sits on its own line.
        recyclerView.addItems(listOf(
                R.string.installer_x_series_variant_model.getText() to model.model,
                R.string.installer_x_series_variant_year.getText() to year.year,
                R.string.installer_x_series_variant_program_code.getText() to year.programNumber,
                R.string.installer_x_series_variant_save_stop_start.getText() to (if (year.saveStopStart==0) "No" else "Yes"),
                R.string.installer_x_series_variant_comments.getText() to (year.comments ?: "N/A"),
                R.string.installer_x_series_variant_buttons.getText() to year.input?.joinToString(",\n") {it.input},
                R.string.installer_x_series_confirm_indicator.getText() to year.confirmationIndicator
        ))

        // Without a download link the button offers to request the document instead
        viewDoc.text = (if (variant.downloadLink.isNullOrBlank()) R.string.installer_x_series_request else R.string.installer_x_series_view).getText()

        viewDoc.setOnClickListener {
            if (!variant.downloadLink.isNullOrBlank()) {
                // The viewer URL is built from the base URL and the variant id, not from
                // downloadLink itself. The link only decides which branch runs.
                startActivity<InstallerSeriesXDocViewerActivity>("url" to "https://${InstallerApp.baseUrl}/v1/x-series/variants/${variant.id}/download")
            }else {
                showRequestAlert()
            }
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Asks before requesting the document. Cancel closes the dialog without calling the
     * repository.
     */
    fun showRequestAlert() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setMessage(
                R.string.installer_x_series_request_dialog_message.getText()
        )
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.setPositiveButton(android.R.string.ok) {dialogInterface, b ->
            LoadingView.show()
            // On success the loading view is hidden, the success dialog is shown and the
            // confirmation is dismissed. On failure only the loading view is hidden, and no
            // message appears.
            InstallerXSeriesRepository.requestFile(variant.id, {
                LoadingView.hide()
                showRequestSuccess()
                dialogInterface.dismiss()
            }, { LoadingView.hide() })
        }
        builder.setTitle(
                R.string.installer_x_series_request_dialog_title.getText()
        )
        builder.show()
    }

    /**
     * Only informs the user; both buttons close the dialog without further action.
     */
    fun showRequestSuccess() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setMessage(
                R.string.installer_x_series_request_success_dialog_message.getText()
        )
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setTitle(
                R.string.installer_x_series_request_success_dialog_title.getText()
        )
        builder.show()
    }

}
