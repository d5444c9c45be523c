/*
 * execute builds an APIClient for a queued APIRequest and runs it in the background with
 * APIExecution through Anko's doAsync. result removes the request from APITaskQueue and passes the
 * outcome to every callback on the request.
 */
package com.fenlevan.scorpionapp.data.common

import com.fenlevan.scorpionapp.data.models.APIResponse
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import org.json.JSONObject

/**
 * An OkHttp client that logs through APIClient.logging.
 */
fun createClient(): OkHttpClient {
    return OkHttpClient.Builder()
            .addInterceptor(APIClient.logging)
            .build()
}

object APITask {

    fun execute(request: APIRequest) {
        // If the client can't be built the request never runs; with a non-empty URL it fails
        // through result, carrying the exception's message.
        val apiClient = try {
            APIClient(request)
        } catch (e: Exception) {
            e.printStackTrace()
            // APIClient has already reported an empty URL to the callbacks
            if (request.url.isNullOrEmpty()) APITaskQueue.instance.unregisterRequest(request)
            else result(false, APIResponse(JSONObject()).apply { error = e.message ?: e.toString() }, request)
            return
        }
        doAsync(null, APIExecution(apiClient, request))
    }

    /**
     * Called on the UI thread. The request leaves the queue before its callbacks run.
     */
    fun result(success: Boolean, apiResponse: APIResponse, request: APIRequest) {
        APITaskQueue.instance.unregisterRequest(request)
        if (success) {
            request.apiRequestCallbacks.forEach { it.onSuccess(apiResponse) }
        } else {
            // The response's error text and status code become the APIError.
            val apiError = APIError(apiResponse.error, apiResponse.statusCode)
            request.apiRequestCallbacks.forEach { it.onFailure(apiError) }
        }
    }
}
