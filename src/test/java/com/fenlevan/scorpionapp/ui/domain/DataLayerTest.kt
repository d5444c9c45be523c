/*
 * Calls the repositories directly, with no screens, against a FleetServer that is reset before
 * each test and reached at the api2 host. await turns each callback-style call into a returned
 * value. requestOf finds the queued APIRequest that a call created or joined, so a test can feed
 * it a made-up answer or read its token.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.await
import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequest
import com.fenlevan.scorpionapp.data.common.APIRequestCallback
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.pendingRequests
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository.LoginStatus
import com.melratec.installer.InstallerApp
import com.melratec.installer.domain.InstallerSSeriesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import java.util.Base64

/** The data layer against the fleet server stand-in. */
@RunWith(FleetTestRunner::class)
class DataLayerTest {
    private val settings get() = Injector.instance.settings

    @Before
    fun setUp() {
        FleetServer.reset()
        // The host is given without a scheme.
        settings.setAPIUrl("api2.fleet.telematics.example")
    }

    @Test
    fun loginStoresTheTokenAndUserThatTheVehiclesListUses() {
        val status = await<LoginStatus> { done ->
            AuthRepository.login("fleet.manager@mail.example", "Fleet-Pass1") { status, _ -> done(status) }
        }

        assertEquals(LoginStatus.success, status)
        assertNotNull(settings.getToken())
        assertEquals("fleet.manager@mail.example", settings.user!!.email)
        val vehicles = await<List<Vehicle>> { done -> VehicleRepository.getVehicles(done, null) }
        // Sorted, because only the set of vehicle ids is checked and not the server's order.
        assertEquals(listOf(201, 202, 203), vehicles.map { it.id }.sorted())
    }

    @Test
    fun aWrongPasswordEndsTheLoginWithItsError() {
        val (status, message) = await<Pair<LoginStatus, String?>> { done ->
            AuthRepository.login("fleet.manager@mail.example", "wrong") { status, message -> done(status to message) }
        }

        assertEquals(LoginStatus.invalidPassword, status)
        assertNotNull(message)
        // A refused login stores no token.
        assertNull(settings.getToken())
    }

    /** The request that [start] makes, or joins when an equal one is queued, with the callbacks that [start] gave it. */
    private fun requestOf(start: () -> Unit): Pair<APIRequest, List<APIRequestCallback>> {
        // Counts each pending request's callbacks before start runs. Afterwards, single picks the
        // one request whose count grew and throws if none or several grew. For example, a queued
        // request going from 2 to 3 callbacks yields only the third.
        val earlier = pendingRequests().associateWith { (it as APIRequest).apiRequestCallbacks.size }
        start()
        val request = pendingRequests().map { it as APIRequest }.single { it.apiRequestCallbacks.size > (earlier[it] ?: 0) }
        return request to request.apiRequestCallbacks.drop(earlier[request] ?: 0)
    }

    @Test
    fun anAnswerWithoutTheDataAskedForGoesToTheErrorCallback() {
        logIn()
        // The installer repositories read InstallerApp.baseUrl; it is cleared at the end of the
        // test.
        InstallerApp.baseUrl = "api2.fleet.telematics.example"
        // A real vehicle is fetched first, so its id and object can feed the journey calls.
        val vehicle = await<Vehicle> { done -> VehicleRepository.getVehicle(201, false, done, null) }
        val failures = mutableListOf<APIError>()
        // An empty JSON object holds none of the data any of these calls reads.
        val empty = APIResponse(JSONObject())
        listOf<((APIError) -> Unit) -> Unit>(
            { VehiclesLocalDataSource.invalidateCache(settings); VehicleRepository.getVehicles({}, it) },
            { DriverRepository.getJourneys("1", "2", 0, {}, it) },
            { JourneyRepository.getJourney(vehicle.id, "1", "2", {}, it) },
            { JourneyRepository.getJourneys("1", "2", 0, {}, it) },
            { JourneyRepository.getJourneys(vehicle, "1", "2", 0, {}, it) },
            { JourneyRepository.getJourneyCalendarDays("2026", "12", {}, it) },
            { VehicleGroupRepository.getVehicleGroups({}, it) },
            { VehicleGroupRepository.getGroup(1, {}, it) },
            { CustomerRepository.getCustomer(1, {}, it) },
            { DriverRepository.getJourney("1", "2", {}, it) },
            { DriverRepository.getJourneyCalendarDays("2026", "12", {}, it) },
            { DriverBehaviourRespository.getVehicles(0, "1", "2", {}, it) },
            { DriverBehaviourRespository.getVehicleJourneys(vehicle.id, 0, "1", "2", {}, it) },
            { InstallerSSeriesRepository.getMakes({}, it) },
            { InstallerSSeriesRepository.getModels(1, {}, it) },
            { InstallerSSeriesRepository.getVariants(1, {}, it) }
        ).forEachIndexed { index, start ->
            requestOf { start { failures.add(it) } }.second.forEach { it.onSuccess(empty) }
            // Each empty answer must add exactly one failure, so after entry i the list holds i +
            // 1; the message names the entry that broke.
            assertEquals("answer $index", index + 1, failures.size)
        }
        InstallerApp.baseUrl = ""
    }

    @Test
    fun theDriverStyleTokenCarriesItsIssuerAndAudience() {
        logIn()
        // Takes the auth token of the request that getVehicles queued.
        val token = requestOf { DriverBehaviourRespository.getVehicles(0, "1", "2", {}, null) }.first.authToken!!
        // The token is a JWT: its second dot-separated part is base64url-encoded JSON claims.
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(token.split(".")[1])))
        assertEquals("scorpion_driver_style_api", claims.getString("iss"))
        assertEquals("scorpion_driver_style_api", claims.getString("aud"))
        // The claims' payload must name the logged-in user.
        assertEquals(settings.user!!.id, claims.getJSONObject("payload").getInt("user_id"))
    }
}
