/*
 * Feeds the inherited list screen with the models of one make, taken from the intent. Picking a
 * model opens the variant list, passing on the model's id.
 */
package com.melratec.installer.series.s

import android.os.Bundle
import android.util.Log
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerSSeriesRepository
import com.melratec.installer.series.x.InstallerSeriesXBaseListActivity
import com.melratec.utils.getText
import org.jetbrains.anko.startActivity

class InstallerSeriesSModelListActivity : InstallerSeriesXBaseListActivity() {
    companion object {
        const val MAKE_KEY = "make"
    }

    var makeId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so makeId is already in place if the inherited setup calls
        // request; a missing extra leaves it at 0.
        makeId = intent.getIntExtra(MAKE_KEY, 0)
        super.onCreate(savedInstanceState)
        setTitle(R.string.installer_s_series_models.getText())
    }

    override fun request(request: (List<SearchableIdReferenceable>?) -> Unit) {
        Log.e("ERROW", "REQUEST")
        // Failure is reported to the list as null, and the error itself is not kept.
        InstallerSSeriesRepository.getModels(makeId, { models ->
            request(models)
        }, { error ->
            request(null)
        })
    }


    override fun onItemSelected(selected: SearchableIdReferenceable) {
        // The key is the literal "model", so the variant screen must read the same string.
        startActivity<InstallerSeriesSVariantListActivity>("model" to selected.id)
    }
}
