package com.fenlevan.scorpionapp.ui.launch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.privacy.PolicyActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.login.pin.PINActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.melratec.installer.InstallerApp
import com.fenlevan.scorpionapp.ui.util.Analytics

/**
 * The launcher: opens the screen the stored session calls for. Without a session that is the
 * login; an installer goes to the installer app; a user who has not accepted the privacy policy
 * or the terms is asked to first; with lock on exit the PIN screen covers the menu.
 */
class LaunchActivity : BaseActivity() {

    private val settings = Injector.instance.settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        route()
    }

    private fun route() {
        val user = settings.user
        when {
            settings.getToken() == null || settings.accountHolder == null -> {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            settings.installerMode -> {
                InstallerApp.analyticsDelegate = Analytics.instance
                InstallerApp.present(this, settings, App.getVersionString(), settings.getToken(), settings.getBaseUrl())
                finish()
            }
            !settings.isDriverMode && user != null && user.privacyPolicy.isNullOrEmpty() ->
                askAgreement(PolicyActivity.policyTypePrivacy)
            !settings.isDriverMode && user != null && user.termsPolicy.isNullOrEmpty() ->
                askAgreement(PolicyActivity.policyTypeTOs)
            settings.lockOnExit && (settings.pin != null || settings.bioLogin) -> {
                // The PIN screen finishes on success, uncovering the menu below it.
                startActivities(arrayOf(Intent(this, MenuActivity::class.java), Intent(this, PINActivity::class.java)))
                finish()
            }
            else -> {
                startActivity(Intent(this, MenuActivity::class.java))
                finish()
            }
        }
    }

    private fun askAgreement(policyType: String) {
        val intent = Intent(this, PolicyActivity::class.java)
        intent.putExtra(PolicyActivity.policyTypeKey, policyType)
        intent.putExtra(PolicyActivity.promptAgreementKey, true)
        startActivityForResult(intent, agreementRequest)
    }

    /**
     * An accepted policy routes again (to the next policy or the menu); a declined one closes the
     * app.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != agreementRequest) return
        if (resultCode == Activity.RESULT_OK) route() else finish()
    }

    companion object {
        private const val agreementRequest = 1
    }
}
