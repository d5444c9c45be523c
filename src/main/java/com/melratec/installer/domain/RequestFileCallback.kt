/*
 * Acknowledges an API response by calling success without reading anything from it.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.models.APIResponse

internal class RequestFileCallback(
    private val success: () -> Unit
) : (APIResponse) -> Unit {
    override fun invoke(it: APIResponse) {
        success()
    }

}
