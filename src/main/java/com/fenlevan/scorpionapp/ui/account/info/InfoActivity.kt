/*
 * Shows a bundled HTML page in a WebView, chosen by the "type" intent extra. onCreate inflates the
 * layout and then builds an InfoPresenter, which maps the type to an asset URL and calls loadUrl
 * right away. Only the terms type gets a toolbar title.
 */
package com.fenlevan.scorpionapp.ui.account.info

import android.os.Bundle
import android.webkit.WebView

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getText

class InfoActivity : BaseActivity(), InfoContract.View {

    lateinit var presenter: InfoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_info)

        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true

        // This must run after setContentView, because the presenter calls loadUrl while it is
        // being built. A missing "type" extra throws here.
        presenter = InfoPresenter(this, intent.getStringExtra("type")!!)
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(this,
        when (intent.getStringExtra("type")) {
            InfoContract.TYPE_TERMS -> R.string.account_terms.getText()
            else -> null
        }, BackToolbarButton(this))

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun loadUrl(url: String) {
        findViewById<WebView>(R.id.webview).loadUrl(url)
    }
}
