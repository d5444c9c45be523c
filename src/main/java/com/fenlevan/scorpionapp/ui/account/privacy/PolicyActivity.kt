/*
 * Displays either the privacy policy or the terms of service from bundled HTML assets, chosen by
 * the policyType extra, and can ask the user to accept it. Accepting calls UserRepository, stores
 * the returned user in the shared settings and finishes with RESULT_OK, while declining goes
 * through onBackPressed, which sets RESULT_CANCELED. policyType has to be read before
 * reloadToolbar, because toolbar builds its title from it.
 */
package com.fenlevan.scorpionapp.ui.account.privacy

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.UserRepository
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

class PolicyActivity : BaseActivity()
{
    companion object {
        const val policyTypeKey = "policyType"
        const val policyTypePrivacy = "privacy"
        const val policyTypeTOs = "tos"
        
        /**
         * Boolean extra; when it is absent or false, the agree and decline buttons stay hidden.
         */
        const val promptAgreementKey = "promptAgreement"
    }
    
    private lateinit var loading : LoadingView
    
    var policyType = policyTypePrivacy
    
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_privacy)
        // The policyType extra is required, since the non-null assertion below throws without it,
        // and a value other than the two constants loads no page.
        loading = LoadingView(this)
    
        // Get policy type
        policyType = intent.getStringExtra(policyTypeKey)!!
        
        // Load privacy
        if (policyType == policyTypePrivacy) { findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/privacy_policy.html") }
        // Load TOs
        if (policyType == policyTypeTOs) { findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/tos.html") }
        
        // Toolbar
        reloadToolbar()
        
        // Buttons
        findViewById<LinearLayout>(R.id.buttons).setVisible(intent.getBooleanExtra(promptAgreementKey, false))
        // Dispatches on the same policyType that chose the page, so the user accepts the document
        // that is shown.
        findViewById<Button>(R.id.agree).setOnClickListener { if (policyType == policyTypePrivacy) agreePrivacy(); if (policyType == policyTypeTOs) agreeTOs() }
        findViewById<Button>(R.id.notAgree).setOnClickListener { onBackPressed() }
    }
    
    
    /**
     * Any type other than privacy gets the terms title.
     */
    override fun toolbar() : CustomToolbar = CustomToolbar(this, com.melratec.utils.getText(if (policyType == policyTypePrivacy) R.string.account_privacy else R.string.account_terms), BackToolbarButton(this))
    override fun onBackPressed()
    {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
    
    
    // Agreements
    private fun agreePrivacy() {
        this.loading.show()
        // On success the loading view is left showing because the activity finishes; only the
        // failure path hides it before showing the generic error.
        UserRepository.acceptPrivacy({
            Injector.getInstance().settings.user = it // update user
            setResult(Activity.RESULT_OK)
            finish()
        }, {
            this.loading.hide()
            DropdownToast.show(2, R.string.login_error_generic)
        })
    }
    
    private fun agreeTOs() {
        this.loading.show()
        UserRepository.acceptTerms({
            Injector.getInstance().settings.user = it
            setResult(Activity.RESULT_OK)
            finish()
        }, {
            this.loading.hide()
            DropdownToast.show(2, R.string.login_error_generic)
        })
    }
}
