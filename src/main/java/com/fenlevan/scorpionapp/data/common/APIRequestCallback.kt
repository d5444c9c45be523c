/*
 * APITask.result calls onSuccess or onFailure on each callback the request holds, never both.
 */
package com.fenlevan.scorpionapp.data.common

import com.fenlevan.scorpionapp.data.models.APIResponse

interface APIRequestCallback {
    fun onSuccess(apiResponse: APIResponse)
    fun onFailure(apiError: APIError)
}
