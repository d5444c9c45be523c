/*
 * Turns an APIRequest into one OkHttp request. The init block sets the logging level, auth header,
 * https URL, query and body. execute then sends it on a client shared by every instance.
 */
package com.fenlevan.scorpionapp.data.common

import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class APIClient(apiRequest: APIRequest) {

    private val request: Request

    companion object {
        /**
         * Shared by all instances; each new APIClient resets its level, so the last one built
         * decides what is logged.
         */
        val logging = HttpLoggingInterceptor()

        /**
         * Client shared by all requests, created on first use.
         */
        val client: OkHttpClient by lazy { createClient() }
    }

    @Throws(Exception::class)
    fun execute(): Response {
        // The call is synchronous and blocks the calling thread. OkHttp throws IOException on
        // network failure, and the caller owns and must close the Response.
        return client.newCall(request).execute()
    }

    init {
        val builder = Request.Builder()

        logging.level = if (apiRequest.debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        // The token goes in as the user name of HTTP Basic credentials.
        apiRequest.authToken?.let { builder.addHeader("Authorization", Credentials.basic(it, "")) }

        if (apiRequest.url.isNullOrEmpty()) {
            apiRequest.apiRequestCallbacks.map {
                it.onFailure(APIError("Invalid URL, please log out and try again", 0))
            }
        }

        var host = apiRequest.url!!.replace("http://", "").replace("https://", "")
        if (host.lastOrNull() == '/')
            host = host.dropLast(1)

        val urlBuilder = HttpUrl.Builder()
                .scheme("https")
                .host(host)

        if (apiRequest.path != null) {
            // A trailing slash makes empty pieces at the end, which are dropped; "a/b/" gives
            // segments "a" and "b".
            apiRequest.path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach { urlBuilder.addPathSegment(it) }
        }

        // Query parameters are added only for GET, and only PUT and POST carry the JSON body. With
        // no method, OkHttp's default GET is sent.
        apiRequest.method?.let {
            when (it) {
                (APIRequestMethod.GET) -> {
                    apiRequest.query?.entries?.forEach { query -> urlBuilder.addQueryParameter(query.key, query.value) }
                }
                (APIRequestMethod.PUT) -> {
                    builder.put(apiRequest.body.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                }
                (APIRequestMethod.POST) -> {
                    builder.post(apiRequest.body.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                }
                (APIRequestMethod.DELETE) -> {
                    builder.delete()
                }
                else -> {
                }
            }
        }

        // The URL is built last, after the GET branch has added query parameters.
        request = builder
                .url(urlBuilder.build())
                .build()
    }
}
