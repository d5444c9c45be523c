/*
 * Wraps the driver app's REST endpoints as callback-style calls. Each method builds a path, plus
 * an optional query map or JSON body, and passes it to the shared apiManager from Injector along
 * with a response handler and the caller's error callback. Results reach the caller only through
 * the success callback, never as a return value. The inline lambdas dig the model out of the
 * response body's data object before calling success. updatePrivacyMode needs
 * VehiclesLocalDataSource to already hold at least one vehicle.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.models.DriverStats
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.JourneyList
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.getUtc
import org.json.JSONObject

object DriverRepository {

  fun getDriver(id: Int, success: ((Driver) -> Unit), error: ((APIError) -> Unit)?) =
      Injector.instance.apiManager.request(true, APIRequestMethod.GET,
          "api/v1/drivers/$id",
          { response ->
            val driver = response.data?.valueOf<JSONObject>("data")?.valueOf<Driver>("driver")!!
            // The driver is cached in settings before success runs, so code reached from success
            // already sees the new value.
            Injector.instance.settings.driver = driver
            success(driver)
          },
          error)

  /**
   * Parsing is left to StatsResponseHandler, which gets only success. Here error goes only to
   * apiManager.
   */
  fun getStats(success: ((DriverStats) -> Unit), error: ((APIError) -> Unit)?) =
      Injector.instance.apiManager.request(true, APIRequestMethod.GET,
          "api/v1/stats",
          StatsResponseHandler(success),
          error)

  /**
   * The path carries no vehicle id. Because success takes a nullable Vehicle, the handler may
   * deliver null.
   */
  fun getVehicle(success: ((Vehicle?) -> Unit), error: ((APIError) -> Unit)?) =
      Injector.instance.apiManager.request(true, APIRequestMethod.GET,
          "api/v1/vehicles",
          DriverRepositoryGetVehicle1(success),
          error)

  /**
   * vehicleId is inserted into the path as given.
   */
  fun getVehiclePosition(vehicleId: Int, success: ((VehiclePosition) -> Unit), error: ((APIError) -> Unit)?) =
      Injector.instance.apiManager.request(true, APIRequestMethod.GET,
          "api/v1/vehicles/$vehicleId/position",
          VehiclePositionCallback(success),
          error)

  /**
   * A missing data or journey key calls error instead of success.
   */
  fun getJourney(start: String, end: String, success: ((Journey) -> Unit), error: ((APIError) -> Unit)?) =
      Injector.instance.apiManager.request(true, APIRequestMethod.GET,
          "api/v1/journeys/$start/$end",
          { response ->
            // The journey is nested as data -> journey in the response body
            response.data?.valueOf<JSONObject>("data")?.valueOf<Journey>("journey")?.let(success)
                ?: error?.invoke(APIError.invalidResponse())
          },
          error)

  /**
   * limit is fixed at 100 per page, and page defaults to 0. from and to go through getUtc before
   * being sent as query values. JourneysCallback receives both callbacks, so it can report parsing
   * failures itself.
   */
  fun getJourneys(from: String, to: String, page: Int? = 0, success: ((JourneyList) -> Unit), error: ((APIError) -> Unit)?) =
      Injector.instance.apiManager.request(true, APIRequestMethod.GET,
          "api/v1/journeys",
          mapOf<String, String>(
              "limit" to 100.toString(),
              "from" to getUtc(from),
              "to" to getUtc(to),
              "page" to page.toString()),
          JourneysCallback(success, error),
          error)

  /**
   * Days are read from data -> days, and as with getJourney, a missing key calls error instead of
   * success.
   */
  fun getJourneyCalendarDays(year: String, month: String,
                             success: ((List<JourneyCalendarDay>) -> Unit),
                             error: ((APIError) -> Unit)?) =
      Injector.instance.apiManager.request(true, APIRequestMethod.GET,
          "api/v1/journeys/calendar/$year/$month",
          { response ->
            response.data?.valueOf<JSONObject>("data")?.valueOf<List<JourneyCalendarDay>>("days")?.let(success)
                ?: error?.invoke(APIError.invalidResponse())
          },
          error)

  /**
   * Only name, email, timezone and distance units are sent. MILES becomes "miles", and any other
   * DistanceUnits value becomes "kilometers".
   */
  fun updateUser(user: Driver, success: ((Driver) -> Unit), error: ((APIError) -> Unit)?) =
      Injector.instance.apiManager.request(true, APIRequestMethod.PUT,
          "api/v1/drivers/",
          jsonOf(
              "first_name" to user.firstName,
              "last_name" to user.lastName,
              "email" to user.email,
              "timezone" to user.timezone,
              "distance_units" to if (user.distanceUnits == User.DistanceUnits.MILES) "miles" else "kilometers"),
          UpdateUserResponseHandler(success),
          error)

  fun updatePrivacyMode(enabled: Boolean, success: ((Vehicle) -> Unit), error: ((APIError) -> Unit)?) {
    // first() throws NoSuchElementException if the local vehicle list is empty, so the vehicles
    // must be loaded before this is called. Only the first vehicle's privacy mode is changed.
    val id = VehiclesLocalDataSource.list.first().id
    // The PUT body holds only the privacy_mode_enabled flag.
    Injector.instance.apiManager.request(true, APIRequestMethod.PUT,
        "api/v1/vehicles/$id/",
        jsonOf("privacy_mode_enabled" to enabled),
        DriverRepositoryUpdatePrivacyMode1(success),
        error)
  }
}
