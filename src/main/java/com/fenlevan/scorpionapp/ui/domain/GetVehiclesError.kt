/*
 * Handles a failed vehicles request: a 403 status first triggers refreshToken, and then the
 * optional error callback still receives the error.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.ui.domain.token.refreshToken

internal class GetVehiclesError(
	private val error: ((APIError) -> Unit)?
) : (APIError) -> Unit
{
	override fun invoke(apiError: APIError)
	{
		if (apiError.statusCode == 403) refreshToken()
		error?.invoke(apiError)
	}
}
