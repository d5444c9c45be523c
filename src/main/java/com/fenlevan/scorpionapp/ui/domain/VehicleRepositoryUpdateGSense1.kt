/*
 * Ignores the API response and runs the optional success callback, if one was given.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.APIResponse

internal class VehicleRepositoryUpdateGSense1(private val success: (() -> Unit)?) : Function1<APIResponse, Unit> {
  override fun invoke(p1: APIResponse) {
    success?.invoke()
  }
}
