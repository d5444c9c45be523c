/*
 * Shows the installer landing screen: a list of four series, each a title and a description, and
 * opens the matching flow when one is tapped. onCreate sets the layout, title and subtitle. It
 * then gives the list an item layout, a view holder factory and a click handler before adding the
 * items. The options menu and the back button both lead out of the app rather than to another
 * screen.
 */
package com.melratec.installer.landing

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.app.ActivityCompat
import com.melratec.installer.BaseActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.contactForm.InstallerContactFormActivity
import com.melratec.installer.extensions.setVisible
import com.melratec.installer.series.m.InstallerSeriesMBrandActivity
import com.melratec.installer.series.s.InstallerSeriesSMakeListActivity
import com.melratec.installer.series.x.InstallerSeriesXVehicleTypeListActivity
import com.melratec.installer.views.InstallerViewHolderBig
import com.melratec.utils.text
import kotlinx.android.synthetic.main.installer_list.*
import org.jetbrains.anko.startActivity

class InstallerLandingActivity : BaseActivity() {

    /**
     * Pairs of title and description resolved from string resources. The first element also
     * decides where a tap leads.
     */
    val items = listOf(
        R.string.installer_a_series.text to R.string.installer_a_series_description.text,
        R.string.installer_m_series.text to R.string.installer_m_series_description.text,
        R.string.installer_s_series.text to R.string.installer_s_series_description.text,
        R.string.installer_x_series.text to R.string.installer_x_series_description.text
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.installer_list)
        title = R.string.installer_landing_title.text
        subtitle.setVisible(true)
        subtitle.text = R.string.installer_landing_subtitle.text

        recyclerView.setAdapter(
            R.layout.installer_list_item_big,
            { InstallerViewHolderBig(it) },
            {
                // The target is chosen by matching the tapped title text against the same resource
                // strings, so the four titles must differ.
                when (it.first) {
                    R.string.installer_a_series.text ->
                        startActivity<InstallerContactFormActivity>("series" to "a-series")

                    R.string.installer_m_series.text ->
                        startActivity<InstallerSeriesMBrandActivity>()

                    R.string.installer_s_series.text ->
                        startActivity<InstallerSeriesSMakeListActivity>()

                    R.string.installer_x_series.text ->
                        startActivity<InstallerSeriesXVehicleTypeListActivity>()
                }
            }
        )

        recyclerView.addItems(items)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.logout, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected item calls InstallerApp.close and finishes this screen before deferring to
        // super.
        InstallerApp.close()
        finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back finishes this activity and every activity below it in the task instead of returning
        // to an earlier screen.
        ActivityCompat.finishAffinity(this)
    }

}
