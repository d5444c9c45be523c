/*
 * Lists the models of one make, whose id arrives under MAKE_KEY, and opens the year list for a
 * tapped model. Unlike the make list, it hands on the whole model as a JSON string under "model"
 * rather than just an id.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.utils.getText
import org.jetbrains.anko.startActivity

class InstallerSeriesXModelListActivity : InstallerSeriesXBaseListActivity() {

    var makeId: Int = 0

    companion object {
        const val MAKE_KEY = "make"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate because the base starts loading there with this id. A missing
        // extra gives 0.
        makeId = intent.getIntExtra(MAKE_KEY, 0)
        super.onCreate(savedInstanceState)
        title = R.string.installer_x_series_models.getText()
    }

    override fun request(request: (list: List<SearchableIdReferenceable>?) -> Unit) {
        InstallerXSeriesRepository.getModels(makeId,
            {
                request(it)
            },
            {
                // Failure maps to null, which the base reload turns into the common error toast.
                request(null)
            })
    }

    override fun onItemSelected(selected: SearchableIdReferenceable) {
        val string = (selected as SeriesXModel).toJSONString()!!
        startActivity<InstallerSeriesXYearListActivity>("model" to string)
    }


}
