/*
 * Shows a local HTML page from the app's assets in the layout's WebView. The page's file name
 * comes from a string resource. The screen sits under a toolbar titled with the SOS menu text and
 * a back button.
 */
package com.fenlevan.scorpionapp.ui.settings.sos

import android.os.Bundle
import android.webkit.WebView

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getText

class SOSActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sos)
        findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/${getString(R.string.sos_html_file)}")
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(this, R.string.menu_sos.getText(), BackToolbarButton(this))
    }
}
