/*
 * Fetches S-series vehicle data at three levels: all makes, the models of one make, and the
 * variants of one model, each as a GET on a path built from the given id. Every call goes through
 * the one shared apiManager and hands the response to a handler class, which parses the JSON and
 * calls success or error. The caller's error callback is passed both to the handler and to request
 * itself.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIManager
import com.fenlevan.scorpionapp.data.common.APIManagerDataProvider
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.seriess.SeriesSMake
import com.fenlevan.scorpionapp.data.models.seriess.SeriesSModel
import com.fenlevan.scorpionapp.data.models.seriess.SeriesSVariant
import com.melratec.installer.InstallerApp

object InstallerSSeriesRepository {
  /**
   * Shared by all three calls, and replaceable because it is a var. Its provider reads
   * InstallerApp.baseUrl and InstallerApp.token each time a getter is invoked, not once when the
   * manager is built.
   */
  var apiManager: APIManager = APIManager(
    object: APIManagerDataProvider {
      override fun getBaseUrl(): String {
        return InstallerApp.baseUrl
      }

      override fun getToken(): String? {
        return InstallerApp.token
      }

    }, false
  )

  fun getMakes(
    success: (makes: List<SeriesSMake>)-> Unit,
    error: ((error: APIError) -> Unit)?
  ) {
    // The handler parses the "vehicle_makes" list. A missing or unparseable list reaches error.
    apiManager.request(
      true , APIRequestMethod.GET,
      "v1/s-series/makes",
      MakesResponseHandler(success, error), error)
  }

  fun getModels(
    vehicleMakeId: Int,
    success: (models: List<SeriesSModel>) -> Unit,
    error: ((error: APIError) -> Unit)?
  ) {
    // The make id is placed into the path as given, and ModelsResponseHandler reads the
    // "vehicle_make_models" key.
    apiManager.request(true, APIRequestMethod.GET,
      "v1/s-series/makes/${vehicleMakeId}/models",
      ModelsResponseHandler(success, error), error)
  }

  fun getVariants(
    vehicleModelId: Int,
    success: (variants: List<SeriesSVariant>) -> Unit,
    error: ((error: APIError) -> Unit)?
  ) {
    // Follows the same pattern one level down: the model id fills the path and
    // VariantsResponseHandler reads "vehicle_model_year_variants".
    apiManager.request(true, APIRequestMethod.GET,
      "v1/s-series/models/${vehicleModelId}/variants",
      VariantsResponseHandler(success, error), error)
  }
}
