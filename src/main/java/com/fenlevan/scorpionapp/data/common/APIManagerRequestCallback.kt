/*
 * Adapts two optional lambdas to the APIRequestCallback interface and forwards each result only
 * when its lambda is present.
 */
package com.fenlevan.scorpionapp.data.common

import com.fenlevan.scorpionapp.data.models.APIResponse

class APIManagerRequestCallback(private val success: ((response: APIResponse) -> Unit)?, private val failure: ((apiError: APIError) -> Unit)?) : APIRequestCallback {

    override fun onSuccess(apiResponse: APIResponse) {
        success?.invoke(apiResponse)
    }

    override fun onFailure(apiError: APIError) {
        failure?.invoke(apiError)
    }
}
