/*
 * Shows the years of one Series X model, read from a JSON string extra, and on a pick opens the
 * variant list with that year and the model, both passed on as JSON strings. Years come from the
 * repository, and a failed load reaches the base class as null.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXYear
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class InstallerSeriesXYearListActivity : InstallerSeriesXBaseListActivity() {

    companion object {
        const val MODEL_KEY = "model"
    }

    lateinit var model: SeriesXModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The model is set before super.onCreate so that anything the base class calls while it is
        // being created, such as request, already finds it. A missing extra throws here.
        model = SeriesXModel(JSONObject(intent.getStringExtra(MODEL_KEY)!!))
        super.onCreate(savedInstanceState)
        title = com.melratec.utils.getText(R.string.installer_x_series_variant_year)
    }

    override fun request(request: (List<SearchableIdReferenceable>?) -> Unit) {
        InstallerXSeriesRepository.getYears(model.id, { request(it) }) { request(null) }
    }

    override fun onItemSelected(selected: SearchableIdReferenceable) {
        // Expects every item the base list hands back to be a SeriesXYear; any other type throws
        // ClassCastException.
        val year = selected as SeriesXYear
        startActivity<InstallerSeriesXVariantListActivity>(
                Pair("year", year.toJSONString()!!),
                Pair("model", model.toJSONString()!!))
    }
}
