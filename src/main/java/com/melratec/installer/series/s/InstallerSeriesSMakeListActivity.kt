/*
 * Feeds the inherited list screen with vehicle makes through the request and onItemSelected
 * overrides. Picking a make opens the model list, passing on the make's id.
 */
package com.melratec.installer.series.s

import android.os.Bundle
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerSSeriesRepository
import com.melratec.installer.series.x.InstallerSeriesXBaseListActivity
import com.melratec.utils.getText
import org.jetbrains.anko.startActivity

class InstallerSeriesSMakeListActivity : InstallerSeriesXBaseListActivity() {
    companion object {
        const val VEHICLE_TYPE_KEY = "vehicle_type"
    }

    var vehicleTypeId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is read before super.onCreate so the field is set before the inherited setup runs;
        // a missing extra gives 0.
        vehicleTypeId = intent.getIntExtra(VEHICLE_TYPE_KEY, 0)
        super.onCreate(savedInstanceState)
        setTitle(R.string.installer_s_series_makes.getText())
    }

    override fun request(request: (List<SearchableIdReferenceable>?) -> Unit) {
        // Success passes the makes through, while any error is reduced to null and its details are
        // dropped.
        InstallerSSeriesRepository.getMakes({ makes ->
            request(makes)
        }, { error ->
            request(null)
        })
    }

    override fun onItemSelected(selected: SearchableIdReferenceable) {
        // The id goes under MAKE_KEY, which is the key InstallerSeriesSModelListActivity reads in
        // its onCreate.
        startActivity<InstallerSeriesSModelListActivity>(InstallerSeriesSModelListActivity.MAKE_KEY to selected.id)
    }
}
