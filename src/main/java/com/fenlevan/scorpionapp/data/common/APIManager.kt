/*
 * Each overload takes the base URL from the data provider and, for v1 calls, the token too. It
 * then hands over to the full request, which builds an APIRequest with success and error wrapped
 * in one APIManagerRequestCallback and registers it with APITaskQueue. The JSONObject overload
 * sends a body; the Map overload sends query parameters.
 */
package com.fenlevan.scorpionapp.data.common

import com.fenlevan.scorpionapp.data.models.APIResponse
import org.json.JSONObject

/**
 * The token is sent only when isAPIV1 is true; host and token can also be given explicitly.
 */
class APIManager(private val dataProvider: APIManagerDataProvider, private val debug: Boolean) {

    /**
     * Sends neither query parameters nor a body.
     */
    fun request(isAPIV1: Boolean, method: APIRequestMethod, path: String, success: ((APIResponse) -> Unit)?, error: ((APIError) -> Unit)?) {
        request(dataProvider.getBaseUrl(), if (isAPIV1) dataProvider.getToken() else null, method, path, null, null, success, error)
    }

    fun request(isAPIV1: Boolean, method: APIRequestMethod, path: String, params: JSONObject?, success: ((APIResponse) -> Unit)?, error: ((APIError) -> Unit)?) {
        request(dataProvider.getBaseUrl(), if (isAPIV1) dataProvider.getToken() else null, method, path, null, params, success, error)
    }

    fun request(isAPIV1: Boolean, method: APIRequestMethod, path: String, params: Map<String, String>?, success: ((APIResponse) -> Unit)?, error: ((APIError) -> Unit)?) {
        request(dataProvider.getBaseUrl(), if (isAPIV1) dataProvider.getToken() else null, method, path, params, null, success, error)
    }

    /**
     * path goes to the builder's scheme; either callback may be null.
     */
    fun request(host: String?, token: String?, method: APIRequestMethod, path: String, parameters: Map<String, String>?, body: JSONObject?, success: ((APIResponse) -> Unit)?, error: ((APIError) -> Unit)?) {
        val request = APIRequest.Builder()
                .url(host)
                .authToken(token)
                .method(method)
                .scheme(path)
                .query(parameters)
                .body(body)
                .debug(debug)
                .apiRequestCallback(APIManagerRequestCallback(success, error))
                .build()
        // Returns at once; results come back through the callback built above.
        APITaskQueue.instance.registerRequest(request)
    }
}
