/*
 * Shows the details of one S-series variant passed in as a JSON string extra. The variant is
 * parsed at the top of onCreate, before super.onCreate, so the lateinit field is set before any
 * later code in this class reads it. Five label and value pairs are then shown in a list whose
 * rows do not respond to taps.
 */
package com.melratec.installer.series.s

import android.os.Bundle
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.data.models.seriess.SeriesSVariant
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.utils.getText
import org.json.JSONObject

class InstallerSeriesSOptionsActivity : BaseActivity() {
    companion object {
        const val VARIANT_KEY = "variant"
    }




    /**
     * Assigned at the top of onCreate, and reading it earlier throws.
     */
    lateinit var variant: SeriesSVariant

    override fun onCreate(savedInstanceState: Bundle?) {

        // The activity fails at creation if the extra is absent, because of the !!, or if it is
        // not valid JSON, because JSONObject throws.
        val key = intent.getStringExtra(VARIANT_KEY)!!
        val jsonObject = JSONObject(key)
        variant = SeriesSVariant(jsonObject)


        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_series_x_options)
        setTitle(R.string.installer_s_series_variant.getText())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The click handler is empty, so the rows only display values and react to nothing.
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(R.layout.installer_series_x_options_list_item, {
            InstallerSeriesXOptionsViewHolder(it)
        }, {
        })


        // Rows appear in this fixed order: year, notes, the from value, sheet number, then
        // features.
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).addItems(listOf(
                R.string.installer_s_series_variant_year.getText() to variant.year,
                R.string.installer_s_series_variant_notes.getText() to variant.notes,
                R.string.installer_s_series_variant_db.getText() to variant.from,
                R.string.installer_s_series_variant_sheet_number.getText() to variant.sheetNumber,
                R.string.installer_s_series_variant_features.getText() to variant.features))
    }

    /**
     * Up is handled as back, as in the other series screens.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
