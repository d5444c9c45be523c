/*
 * Starts series X browsing. It loads the vehicle types into the base list, passing null to the
 * list on failure. Selecting a type opens the make list with that type's id under "vehicle_type".
 */
package com.melratec.installer.series.x

import android.os.Bundle
import android.util.Log
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.utils.getText
import org.jetbrains.anko.startActivity

class InstallerSeriesXVehicleTypeListActivity: InstallerSeriesXBaseListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = R.string.installer_x_series_vehicle_types.getText()
    }

    override fun request(request: (List<SearchableIdReferenceable>?) -> Unit) {
        InstallerXSeriesRepository.getVehicleTypes(
            {
                request(it)
            },
            {request(null)}
        )
    }

    override fun onItemSelected(selected: SearchableIdReferenceable) {
        Log.e("ERROW", "$selected ${selected.id} ${selected.searchTitle}")
        // Only the id is passed on. The make list receives nothing else about the selected item.
        startActivity<InstallerSeriesXMakeListActivity>("vehicle_type" to selected.id)
    }
}
