/*
 * Lists two brand rows as title and description pairs. Every row, whichever is tapped, opens
 * InstallerSeriesMActivity with no extras, so the chosen brand is not passed on to the next
 * screen.
 */
package com.melratec.installer.series.m

import android.os.Bundle
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.melratec.installer.BaseListActivity
import com.melratec.installer.R
import com.melratec.installer.views.InstallerViewHolderBig
import com.melratec.utils.getText
import org.jetbrains.anko.startActivity

class InstallerSeriesMBrandActivity : BaseListActivity() {
    var brands = listOf(
            R.string.installer_m_series_scorpiontrack.getText() to R.string.installer_m_series_scorpiontrack_description.getText(),
            R.string.installer_m_series_datatool.getText() to R.string.installer_m_series_datatool_description.getText())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.installer_m_series_brand.getText())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The tapped item is ignored, and the same screen opens for every row.
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(R.layout.installer_list_item_big, { InstallerViewHolderBig(it) }) { item: Pair<String, String> ->
            startActivity<InstallerSeriesMActivity>()
        }
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).addItems(brands)
    }
}
