/*
 * Shows the saved accounts as a list of email rows, colours the signed-in one red, and lets the
 * user switch, add or remove accounts. The init block inflates the layout, fills the list with
 * refreshCredentials, and gives addAccount a handler that opens a login view with a callback that
 * rebuilds the list. Tapping a row calls login, which finds that email's saved password and signs
 * in through AuthRepository. A long press opens a logout view that leads to logout. The host
 * registers listeners for when the last account is logged out and for when the signed-in user
 * changes.
 */
package com.fenlevan.scorpionapp.ui.menu.table.credentials

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.melratec.utils.Fadeable
import com.melratec.utils.getColor
import com.melratec.utils.toPx
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import kotlinx.android.synthetic.main.credentials_view.view.*
import org.jetbrains.anko.childrenSequence

@SuppressLint("ViewConstructor")
class CredentialsView : LinearLayout, Fadeable {

    /**
     * Shown while a login request runs and hidden as soon as its completion fires, whether it
     * succeeded or failed.
     */
    private val loading: LoadingView

    /**
     * Called instead of removing anything when only one saved account is left.
     */
    private var onLogoutListener: (() -> Unit)? = null

    /**
     * Called after a successful switch, once the list has been rebuilt.
     */
    private var onUserUpdateListener: (() -> Unit)? = null

    //region Initialization

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {

        RelativeLayout.inflate(context, R.layout.credentials_view, this)

        loading = LoadingView(context)

        refreshCredentials()

        addAccount.setOnClickListener {

            CredentialsLoginView {

                refreshCredentials()

            }

        }

    }

    //endregion

    //region Internal Methods

    internal fun refreshCredentials() {

        // Clears the old rows first so that repeated refreshes do not add the same emails twice.
        container.removeAllViews()

        Injector.instance.credentials.credentials.forEach {

            addTextView(it.email)

        }

        // Make the logged in email red

        val user = Injector.instance.settings.user
        user?.email?.apply {

            container.childrenSequence().forEach {

                // The cast holds because the container was just cleared, and addTextView is the
                // only code here that adds children to it.
                val textView = it as TextView
                // A row whose text equals the signed-in email turns red, and every other row turns
                // gray. With no user or no email, the rows keep their style colour.
                textView.setTextColor(getColor(if (textView.text.toString() == this) R.color.fleet_red else R.color.theme_text_gray_dark))

            }

        }

    }

    private fun login(email: String, success: (() -> Unit)? = null) {

        // If no saved credential matches the email, nothing happens: no spinner, no request and no
        // toast.
        val credential = Injector.instance.credentials.credentials.firstOrNull { it.email == email }
        credential?.apply {

            loading.show()

            AuthRepository.login(this.email, this.password, completion = { loginStatus, errorMessage ->

                loading.hide()

                when (loginStatus) {

                    AuthRepository.LoginStatus.success -> {

                        // This runs before the list is rebuilt, so an email that logout removes
                        // here is already gone from the refreshed rows.
                        success?.invoke()
                        refreshCredentials()
                        onUserUpdateListener?.invoke()

                    }
                    else -> DropdownToast.show(
                        2,
                        errorMessage ?: context.getString(R.string.login_error_generic)
                    )

                }

            })

        }

    }

    internal fun logout(email: String) {

        val credentials = Injector.instance.credentials

        // With only one account, that account is not removed. The host is told instead.
        if (credentials.credentials.size == 1) {

            onLogoutListener?.invoke()

        } else {

            // The !! requires a signed-in user. With none, this throws.
            if (email == Injector.instance.settings.user!!.email) {

                // Switch to another stored account before removing the current one
                val otherEmail = credentials.credentials.first { it.email != email }
                // The current account is removed only after signing into another one succeeds. If
                // that login fails, the toast appears and both accounts stay.
                login(otherEmail.email) {

                    credentials.removeEmail(email)

                }

            } else {

                credentials.removeEmail(email)
                refreshCredentials()

            }

        }

    }

    private fun addTextView(email: String) {

        // Each row is 50 units tall, converted with toPx, and has a 10-unit start margin.
        val size = 50.toPx()
        val horizontalMargin = 10.toPx()

        val textView = TextView(context)
        textView.layoutParams =
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, size).apply {

                marginStart = horizontalMargin

            }

        textView.text = email
        textView.maxLines = 1
        textView.setTextAppearance(context, R.style.AppTheme_TextDisplayRegularNormalDarkGray)
        textView.setOnClickListener { login((it as TextView).text.toString()) }
        textView.setOnLongClickListener {

            CredentialsLogoutView(context, email, onLogoutClickListener = {

                logout((it as TextView).text.toString())

            })

            // Returning true consumes the long press.
            true

        }

        container.addView(textView)

    }

    //endregion

    //region Public Methods

    fun setOnLogoutListener(onLogoutListener: () -> Unit) {

        this.onLogoutListener = onLogoutListener

    }

    fun setOnUserUpdateListener(onUserUpdateListener: () -> Unit) {

        this.onUserUpdateListener = onUserUpdateListener

    }

    //endregion

}
