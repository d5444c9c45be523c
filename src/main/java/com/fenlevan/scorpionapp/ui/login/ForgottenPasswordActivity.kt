/*
 * Shows the password-reset web page inside a WebView with JavaScript turned on, and no toolbar.
 */
package com.fenlevan.scorpionapp.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import kotlinx.android.synthetic.main.login_forgotten_password.*

class ForgottenPasswordActivity : BaseActivity() {
    override fun toolbar(): CustomToolbar? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_forgotten_password)

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webview.webViewClient = WebViewClient()
        val webSettings: WebSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webview.loadUrl("https://fleet.vehicle-portal.example/home/forgotpassword")
    }
}
