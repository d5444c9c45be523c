/*
 * Calls a payments service over HTTP with Fuel, building every URL from the credentials' base URL
 * and authenticating each request with their token. getToken queries a user's active subscriptions
 * and hands a token or null to a callback. sendSMSVerification posts a phone number without
 * reporting back, and verifyCode posts a code for that phone. Responses arrive asynchronously, so
 * results reach callers only through callbacks.
 */
package com.fenlevan.melratec.crashdetection.domain

import com.github.kittinunf.fuel.core.extensions.authenticate
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.fenlevan.melratec.crashdetection.extensions.unwrapArray
import com.fenlevan.melratec.crashdetection.extensions.unwrapObject
import org.json.JSONArray
import org.json.JSONObject

class RATSRepository(val credentials: RATSCredentials) {

  /**
   * On failure only error runs, and nothing runs if it is null; on success, success always runs,
   * with the token or null.
   */
  fun getToken(userId: Int, success: (String?) -> Unit, error: (() -> Unit)?) {

    "${credentials.paymentsUrl}api/v1/subscriptions"

      .httpGet(listOf("package" to credentials.paymentsPackage, "user" to userId.toString(), "active" to "true"))

      .authenticate(credentials.paymentsToken, "")

      .responseJson { _, _, result ->

        when (result) {

          is Result.Failure -> error?.invoke()

          is Result.Success -> {

            val json = result.get().obj()

            // A missing "data" field or one of another type yields an empty array, so no token is
            // found.
            var array: JSONArray? = try {

              val data = json["data"]

              when (data) {

                is JSONArray -> data
                is JSONObject -> data.unwrapArray()
                else -> JSONArray()
              }

            } catch (exception: Exception) { JSONArray() }

            var token: String? = null

            // The token is read from the first subscription's "realsafe_info" object
            if (array != null) if (array.length() > 0) {

              val firstSubscription = array[0] as JSONObject

              // If realsafe_info is missing, the empty object makes getString throw below, which
              // leaves token null.
              val realSafeInfo: JSONObject? = try {

                firstSubscription.getJSONObject("realsafe_info").unwrapObject()

              } catch (exception: Exception) { JSONObject() }

              realSafeInfo?.also {

                try {

                  token = it.getString("realsafe_token")

                  // A literal "null" string becomes "", so a missing field gives null but a
                  // null-valued one gives "".
                  if (token == "null") {

                    token = ""
                  }

                } catch (exception: Exception) { null }
              }
            }

            success.invoke(token)
          }
        }
      }
  }

  /**
   * Fire-and-forget: the response, success or failure, is ignored.
   */
  fun sendSMSVerification(phone: String) {

    "${credentials.paymentsUrl}api/v1/sms/sendVerification/"

      .httpPost(listOf("phone" to phone))

      .authenticate(credentials.paymentsToken, "")

      .responseJson { _, _, _ -> }
  }

  /**
   * success receives no data; any failure Fuel reports goes to error, if one is given.
   */
  fun verifyCode(code: String, phone: String, success: () -> Unit, error: (() -> Unit)?) {

    "${credentials.paymentsUrl}api/v1/sms/verifyToken/"

      .httpPost(listOf("phone" to phone, "activationCode" to code))

      .authenticate(credentials.paymentsToken, "")

      .responseJson { _, _, result ->

        when (result) {

          is Result.Failure -> error?.invoke()
          is Result.Success -> success.invoke()
        }
      }
  }
}
