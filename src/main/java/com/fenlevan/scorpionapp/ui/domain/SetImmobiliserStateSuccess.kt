/*
 * Ignores the immobiliser response body and just calls the success callback.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.APIResponse

internal class SetImmobiliserStateSuccess(
	private val success: (() -> Unit)
) : (APIResponse) -> Unit
{
	override fun invoke(response: APIResponse) = success.invoke()
}
