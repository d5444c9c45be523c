/*
 * Shows the PIN lock screen and passes the OK and forgot-PIN actions to PINPresenter. It also
 * carries out the presenter's navigation, which can go back to the previous screen, go to login,
 * or show a biometric prompt. Back is disabled, so the screen can only be left by a correct PIN, a
 * successful biometric check or the forgot-PIN path.
 */
package com.fenlevan.scorpionapp.ui.login.pin

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.util.authentication.BiometricAuth
import com.fenlevan.scorpionapp.ui.util.views.ValidatedEditText
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import com.melratec.utils.isDeviceSecure
import org.jetbrains.anko.startActivity

class PINActivity : BaseActivity(), PINContract.View {

    private lateinit var presenter: PINContract.Presenter
    private var loading: LoadingView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.login_pin)

        loading = LoadingView(this)

        // Created after the layout is set, because the presenter's init may call openBiometric
        // straight away.
        presenter = PINPresenter(this)

        findViewById<Button>(R.id.okButton).setOnClickListener {
            // Nothing is submitted unless the field passes its own validation.
            if (findViewById<ValidatedEditText>(R.id.pin).validate()) {
                presenter.submit(findViewById<ValidatedEditText>(R.id.pin).value())
            }
        }

        findViewById<TextView>(R.id.forgotPin).setOnClickListener {
            presenter.forgotPin()
        }

        val brandDrawable = resources.getIdentifier("", "drawable", packageName)
        // getIdentifier returns 0 when no matching drawable exists, and the background is then
        // left as it is.
        if (brandDrawable != 0) {
            findViewById<ImageView>(R.id.backgroundImage).setImageDrawable(getDrawable(brandDrawable))
        }
    }

    override fun showDifferentPinsError() {
        DropdownToast.show(2, getString(R.string.pin_error_wrong_pin))
    }

    override fun openHome() {
        // Finishing the activity returns the user to whatever screen lies beneath the PIN screen.
        finish()
    }

    override fun openLogin() {
        // The task stack is cleared first, so LaunchActivity starts fresh once the user data has
        // been reset.
        ActivityCompat.finishAffinity(this)
        startActivity<LaunchActivity>()
    }

    override fun openBiometric() {
        BiometricAuth(this).authenticate({
            openHome()
        }, {
            DropdownToast.showLong(2, getString(R.string.fingerprint_error))
        })
    }

    override fun isBiometricAvailable(): Boolean {
        // Biometric availability here means that the device has a secure lock set.
        return isDeviceSecure()
    }

    override fun onBackPressed() {
        // Back navigation is disabled on the PIN screen
    }

    override fun toolbar(): CustomToolbar? = null

}
