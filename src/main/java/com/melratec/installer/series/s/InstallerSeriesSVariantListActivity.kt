/*
 * Lists the variants of one S-series model, fetched by model id, and opens the options screen for
 * the variant the user taps. The base list activity handles loading, search and taps. This
 * subclass supplies the id, the title, the repository call and where a selection leads.
 */
package com.melratec.installer.series.s

import android.os.Bundle
import android.util.Log
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.models.seriess.SeriesSVariant
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerSSeriesRepository
import com.melratec.installer.series.x.InstallerSeriesXBaseListActivity
import com.melratec.utils.getText
import org.jetbrains.anko.startActivity

class InstallerSeriesSVariantListActivity : InstallerSeriesXBaseListActivity() {

    var modelId: Int = 0

    companion object {
        const val VARIANT_KEY = "model"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate because the base onCreate starts the reload that calls request
        // with this id. A missing extra gives 0.
        modelId = intent.getIntExtra(VARIANT_KEY, 0)
        super.onCreate(savedInstanceState)
        title = R.string.installer_s_series_variants.getText()
    }

    override fun request(request: (list: List<SearchableIdReferenceable>?) -> Unit) {
        Log.e("ERROW", "REQUEST")
        InstallerSSeriesRepository.getVariants(modelId,
            {
                request(it)
            },
            {
                // A repository failure becomes null, which the base reload shows as the common
                // error.
                request(null)
            })
    }

    override fun onItemSelected(selected: SearchableIdReferenceable) {
        // The whole variant is passed to the options screen as a JSON string under the key
        // "variant", not just its id.
        val string = (selected as SeriesSVariant).toJSONString()!!
        startActivity<InstallerSeriesSOptionsActivity>(
            "variant" to string)
    }


}
