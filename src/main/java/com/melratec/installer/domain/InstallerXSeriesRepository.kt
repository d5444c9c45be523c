/*
 * Fetches a chain of vehicle lookups, from vehicle types to makes, models, years and variants,
 * where each call takes the id picked at the level above. It can also post a request for a
 * variant's document. Every call goes through InstallerRepository's apiManager, which is read anew
 * on each use. Each call passes results to success and failures to the optional error callback.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.interfaces.deserialize
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXMake
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVariant
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVehicleType
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXYear
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull

object InstallerXSeriesRepository {
    // The installer's session: InstallerApp's base URL and token
    private val apiManager get() = InstallerRepository.apiManager

    /**
     * The callback object parses the list, and filterIsInstance keeps only SeriesXVehicleType
     * entries, so entries of any other type are dropped rather than failing a cast.
     */
    fun getVehicleTypes(success: (List<SeriesXVehicleType>) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(true, APIRequestMethod.GET, "v1/x-series/vehicle-types",
            GetVehicleTypesCallback { success(it.filterIsInstance<SeriesXVehicleType>()) }, error)
    }

    fun getMakes(vehicleTypeId: Int, success: (List<SeriesXMake>) -> Unit, error: ((APIError) -> Unit)?) {
        // Deserializes the vehicle_makes array of the response data; when data is null, the !!
        // throws a NullPointerException inside this handler.
        apiManager.request(true, APIRequestMethod.GET, "v1/x-series/vehicle-types/${vehicleTypeId}/makes",
            { success(it.data?.getJSONArrayOrNull("vehicle_makes")!!.deserialize()) }, error)
    }

    fun getModels(vehicleMakeId: Int, success: (List<SeriesXModel>) -> Unit, error: ((APIError) -> Unit)?) {
        // Same as getMakes, but reads the vehicle_make_models array.
        apiManager.request(true, APIRequestMethod.GET, "v1/x-series/makes/${vehicleMakeId}/models",
            { success(it.data?.getJSONArrayOrNull("vehicle_make_models")!!.deserialize()) }, error)
    }

    fun getYears(vehicleModelId: Int, success: (List<SeriesXYear>) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(true, APIRequestMethod.GET, "v1/x-series/models/${vehicleModelId}/years",
            GetYearsCallback { success(it.filterIsInstance<SeriesXYear>()) }, error)
    }

    fun getVariants(vehicleYearId: Int, success: (List<SeriesXVariant>) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(true, APIRequestMethod.GET, "v1/x-series/years/${vehicleYearId}/variants",
            GetVariantsCallback { success(it.filterIsInstance<SeriesXVariant>()) }, error)
    }

    /**
     * Asks the server to email the variant's document to the signed-in user.
     */
    fun requestFile(variantId: Int, success: () -> Unit, error: ((APIError) -> Unit)?) {
        // A POST with no result to parse: RequestFileCallback wraps the plain success callback.
        apiManager.request(true, APIRequestMethod.POST, "v1/x-series/variants/${variantId}/request",
            RequestFileCallback(success), error)
    }
}
