/*
 * Lists vehicle makes for a vehicle type id taken from the launching intent. Tapping a make opens
 * the model list with that make's id under MAKE_KEY. Loading, search and error display come from
 * the base list activity.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.utils.getText
import org.jetbrains.anko.startActivity

class InstallerSeriesXMakeListActivity : InstallerSeriesXBaseListActivity() {

    var vehicleTypeId: Int = 0

    companion object {
        const val VEHICLE_TYPE_KEY = "vehicle_type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, whose background reload calls request with this id. A
        // missing extra gives 0.
        vehicleTypeId = intent.getIntExtra(VEHICLE_TYPE_KEY, 0)
        super.onCreate(savedInstanceState)
        title = R.string.installer_x_series_makes.getText()
    }

    override fun request(request: (list: List<SearchableIdReferenceable>?) -> Unit) {
        InstallerXSeriesRepository.getMakes(vehicleTypeId,
            {
                request(it)
            },
            {
                // A failure is reported as null so the base shows its error toast.
                request(null)
            })
    }

    override fun onItemSelected(selected: SearchableIdReferenceable) {
        startActivity<InstallerSeriesXModelListActivity>(InstallerSeriesXModelListActivity.MAKE_KEY to selected.id)
    }


}
