package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.Injector

object SingleSignOnRepository {

    /**
     * Looks up the sites of an email on the SSO host. Sites of this app's brands go to success; a
     * response holding only other brands' sites goes to wrongSite with the first of them.
     */
    fun getSites(email: String, success: (List<Site>) -> Unit, wrongSite: (Site) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.instance.apiManager.request(host = BuildConfig.SSO_URL, token = null, method = APIRequestMethod.GET,
            path = "v1/sites", parameters = mapOf("email" to email), body = null,
            success = SitesResponseHandler(wrongSite, success), error = error)
    }
}
