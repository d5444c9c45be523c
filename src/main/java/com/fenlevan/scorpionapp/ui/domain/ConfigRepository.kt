/*
 * Supplies the timezone list. When the local cache is valid it answers from the cache; otherwise
 * it fetches the list from the API and caches it before passing it on.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.TimezonesLocalDataSource
import com.fenlevan.scorpionapp.data.models.Timezones
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.Injector

object ConfigRepository {

    /**
     * Timezones are cached once fetched; a valid cache answers at once with no request.
     */
    fun getTimezones(success: (Timezones) -> Unit, error: ((APIError) -> Unit)?) {
        // Whether the cache is valid is judged against the app settings.
        if (TimezonesLocalDataSource.isCached(Injector.instance.settings)) {
            success(TimezonesLocalDataSource.getObject())
            return
        }

        Injector.instance.apiManager.request(true, APIRequestMethod.GET, "v1/config/timezones",
            { response ->
                val timezones = response.data?.valueOf<Timezones>("timezones")!!
                // The list is cached before success runs, so a repeat call made from inside the
                // callback already hits the cache.
                TimezonesLocalDataSource.setObject(timezones, Injector.instance.settings)
                success(timezones)
            },
            error)
    }
}
