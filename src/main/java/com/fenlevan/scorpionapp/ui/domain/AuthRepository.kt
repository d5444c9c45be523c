/*
 * Signs a user or a driver in against a remote API and stores the result in shared app state. Both
 * login and driverLogin reject a null or empty email or password at once, otherwise set isLoading,
 * send a POST through the injected apiManager and answer through the completion callback. On
 * success each stores the returned token, saves the email and password via credentials and records
 * the login in Analytics. The user path also stores the User and may start polling, while the
 * driver path stores the Driver. isLoading is shared by both methods and cleared in every
 * callback.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.Auth
import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.Analytics
import org.json.JSONObject

object AuthRepository {
    enum class LoginStatus {
        success,
        incompleteCredentials,
        invalidPassword
    }

    /**
     * Set true when a request is sent and false in both the success and failure callbacks; nothing
     * here stops a second call while it is true.
     */
    var isLoading = false
    
    /**
     * Reports incompleteCredentials without any network call when either field is null or empty,
     * for example email "" with any password.
     */
    fun login(email: String?, password: String?, completion: (LoginStatus, String?) -> Unit) {
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
            completion(LoginStatus.incompleteCredentials, null)
            return
        }

        isLoading = true

        Injector.instance.apiManager.request(
            false,
            APIRequestMethod.POST,
            "v1/auth/login",
            jsonOf("email" to email,
                    "password" to password,
                    "fcm_token" to Injector.instance.settings.fcmToken,
                    "app" to App.instance.packageName,
                    "app_version" to "1.0.0".replace("v", "") + ".424",
                    "app_platform" to "android"),
            {
                isLoading = false
                
                val credentials = Injector.instance.credentials
                val settings = Injector.instance.settings

                // The token is read from the response's top-level auth field, unlike driverLogin.
                settings.setToken(it.auth?.token)
                credentials.addCredential(email, password)
                settings.user = it.data?.valueOf<User>("user")!!
                
                Analytics.instance.login()

                // Polling starts only after a user login with installerMode off; driverLogin never
                // starts it.
                if (!settings.installerMode) {
                    Injector.instance.pollHelper.start()
                }
                
                // completion runs only after token, credentials and user are stored, so callers
                // can read them from settings.
                completion(LoginStatus.success, null)
            },
            {
                isLoading = false

                val message = it.message ?: "There was an unknown error"

                // Every failure is reported as invalidPassword, passing on the server's message or
                // the fallback text.
                when (it.statusCode) {
                    403 -> {
                        completion(LoginStatus.invalidPassword, message)
                    }
                    404 -> {
                        completion(LoginStatus.invalidPassword, message)
                    }
                    else -> {
                        completion(LoginStatus.invalidPassword, message)
                    }
                }
            }
        )
        
    }

    /**
     * Same input check and failure mapping as login, but posts to a different path and sends only
     * email and password.
     */
    fun driverLogin(email: String?, password: String?, completion: (LoginStatus, String?) -> Unit) {
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
            completion(LoginStatus.incompleteCredentials, null)
            return
        }
        
        isLoading = true
        
        Injector.instance.apiManager.request(
            false,
            APIRequestMethod.POST,
            "api/v1/auth/login",
            jsonOf("email" to email,
                    "password" to password),
            {
                isLoading = false
                
                val credentials = Injector.instance.credentials
                val settings = Injector.instance.settings

                // Driver responses nest the payload under "data"
                val object_data = it.data?.valueOf<JSONObject>("data")

                // The token comes from an auth object nested inside data's "data" object rather
                // than from the top-level auth field.
                settings.setToken(object_data?.valueOf<Auth>("auth")!!.token)
                credentials.addCredential(email, password)
                settings.driver = object_data?.valueOf<Driver>("driver")!!
                
                Analytics.instance.login()
                
                completion(LoginStatus.success, null)
            },
            {
                isLoading = false

                val message = it.message ?: "There was an unknown error"

                when (it.statusCode) {
                    403 -> {
                        completion(LoginStatus.invalidPassword, message)
                    }
                    404 -> {
                        completion(LoginStatus.invalidPassword, message)
                    }
                    else -> {
                        completion(LoginStatus.invalidPassword, message)
                    }
                }
            }
        )
        
    }
}
