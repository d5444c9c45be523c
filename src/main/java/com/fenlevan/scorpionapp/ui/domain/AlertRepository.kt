/*
 * Wraps the alert endpoints: list, create, update and delete. Each function makes one request
 * through the shared API manager and hands the outcome to the caller's success callback, or to the
 * error callback when one is given.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.Injector

object AlertRepository {

    /**
     * Asks for at most 100 alerts.
     */
    fun getAlerts(success: (List<Alert>) -> Unit, error: ((APIError) -> Unit)? = null) {
        // A missing data object or a missing alerts key yields an empty list, so success always
        // receives a list.
        Injector.instance.apiManager.request(true, APIRequestMethod.GET, "v1/alerts",
            mapOf("limit" to 100.toString()),
            { response ->
                success(response.data?.valueOf<List<Alert>>("alerts") ?: listOf())
            },
            error)
    }

    /**
     * Unlike getAlerts and deleteAlert, onError has no default, so callers must pass null
     * explicitly.
     */
    fun createAlert(alert: Alert, success: () -> Unit, onError: ((APIError) -> Unit)?) {
        Injector.instance.apiManager.request(true, APIRequestMethod.POST, "v1/alerts",
            alert.toJSON(),
            { success() },
            onError)
    }

    fun updateAlert(alert: Alert, success: () -> Unit, error: ((APIError) -> Unit)?) {
        // The alert's id forms the path, so the alert must already exist. The response body is not
        // read.
        Injector.instance.apiManager.request(true, APIRequestMethod.PUT, "v1/alerts/${alert.id}",
            alert.toJSON(),
            { success() },
            error)
    }

    fun deleteAlert(alert: Alert, success: () -> Unit, error: ((APIError) -> Unit)? = null) {
        // A DELETE sends no body, only the id in the path.
        Injector.instance.apiManager.request(true, APIRequestMethod.DELETE, "v1/alerts/${alert.id}",
            { success() },
            error)
    }
}
