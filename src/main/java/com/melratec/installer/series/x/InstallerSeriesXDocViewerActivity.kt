/*
 * Builds the whole screen from a single WebView created in code, with the up arrow shown in the
 * action bar.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import android.webkit.WebView
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.utils.getText

/**
 * Shows the variant's document from the "url" extra.
 */
class InstallerSeriesXDocViewerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        title = R.string.installer_x_series_document.getText()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Enables pinch zoom, so small print in the document can be read.
        webView.settings.builtInZoomControls = true
        // The !! throws when the intent lacks the url extra, so every caller must set it.
        webView.loadUrl(intent.getStringExtra("url")!!)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up takes the same path as the back button.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
