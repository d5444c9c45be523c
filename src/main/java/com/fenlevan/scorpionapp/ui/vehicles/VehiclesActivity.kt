/*
 * Hosts the vehicles list fragment and hands it an optional subset of vehicles, passed in the
 * intent as JSON strings under the key "vehicles". The toolbar is taken from that same fragment.
 */
package com.fenlevan.scorpionapp.ui.vehicles

import android.os.Bundle

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

import org.json.JSONObject

class VehiclesActivity : BaseActivity() {
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )

        setContentView(
            R.layout.vehicles
        )

        intent.run {
            // A missing extra, or one that is not a List, gives a null filterVehicles.
            val vehicles = (getSerializableExtra("vehicles") as? List<String>)?.map { Vehicle(JSONObject(it)) }
            (supportFragmentManager.findFragmentById(R.id.vehiclesFragment) as VehiclesFragment).run {
                filterVehicles = vehicles
                refreshList()
            }
        }
    }

    override fun toolbar(): CustomToolbar = (this.supportFragmentManager.findFragmentById(R.id.vehiclesFragment) as VehiclesFragment).toolbar()
}
