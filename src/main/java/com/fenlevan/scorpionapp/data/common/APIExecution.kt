/*
 * Runs an API call on an Anko background worker, parses the body as a JSON object into an
 * APIResponse and hands the result to APITask.result on the UI thread. The success flag comes from
 * the HTTP status.
 */
package com.fenlevan.scorpionapp.data.common

import com.fenlevan.scorpionapp.data.models.APIResponse
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

internal class APIExecution(
    private val apiClient: APIClient,
    private val request: APIRequest
) : (AnkoAsyncContext<APITask>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<APITask>) {
        try {
            val response = apiClient.execute()
            val body = response.body!!
            val content = body.string()
            val fullURL = "${request.url}/${request.path}"
            println(fullURL)
            // A body that is not a JSON object throws here and is reported as a failure by the
            // catch block.
            val jsonObject = JSONObject(content)
            val apiResponse = APIResponse(jsonObject)

            if (response.isSuccessful) {
                context.uiThread {
                    APITask.result(true, apiResponse, request)
                }
            } else {
                context.uiThread {
                    APITask.result(false, apiResponse, request)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including a missing body, still reaches the callbacks as a failure
            // with an empty JSON payload.
            val apiResponse = APIResponse(JSONObject())
            if (apiResponse.error == null) {
                // Uses the exception's text when it has no message.
                apiResponse.error = e.message ?: e.toString()
            }
            context.uiThread {
                APITask.result(false, apiResponse, request)
            }
        }
    }
}
