/*
 * Lists the variants of one model year and opens the options screen for the chosen one. The model
 * and year arrive as JSON strings in the intent and are parsed before super.onCreate. The base
 * list activity calls request to load its items and onItemSelected when one is tapped. The
 * selected variant is serialized and passed on with the unchanged model and year, under the
 * options screen's own keys.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import android.util.Log
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVariant
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXYear
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.utils.getText
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class InstallerSeriesXVariantListActivity: InstallerSeriesXBaseListActivity() {

    companion object {
        /**
         * Callers put the model and year JSON under these keys. Both must be present, or the !! in
         * onCreate throws.
         */
        const val VARIANT_MODEL_KEY: String = "model"
        const val VARIANT_YEAR_KEY: String = "year"
    }

    lateinit var model:SeriesXModel
    lateinit var year:SeriesXYear

    override fun onCreate(savedInstanceState: Bundle?) {
        model = SeriesXModel(JSONObject(intent.getStringExtra(VARIANT_MODEL_KEY)!!))
        year = SeriesXYear(JSONObject(intent.getStringExtra(VARIANT_YEAR_KEY)!!))
        super.onCreate(savedInstanceState)
        title=R.string.installer_x_series_variants.getText()
    }

    override fun request(request: (List<SearchableIdReferenceable>?) -> Unit) {
        Log.e("ERROW", "REQUEST")
        // Variants belong to the chosen year. A failure is reported to the base list as null.
        InstallerXSeriesRepository.getVariants(year.id, {
            request(it)
        },{
            request(null)
        })
    }

    override fun onItemSelected(selected: SearchableIdReferenceable) {
        startActivity<InstallerSeriesXOptionsActivity>(
                InstallerSeriesXOptionsActivity.OPTIONS_MODEL_KEY to model.toJSONString()!!,
                InstallerSeriesXOptionsActivity.OPTIONS_YEAR_KEY to year.toJSONString()!!,
                InstallerSeriesXOptionsActivity.OPTIONS_VARIANT_KEY to (selected as SeriesXVariant).toJSONString()!!
        )
    }
}
