package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.await
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository.LoginStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The data layer against the fleet server stand-in. */
@RunWith(FleetTestRunner::class)
class DataLayerTest {
    private val settings get() = Injector.instance.settings

    @Before
    fun setUp() {
        FleetServer.reset()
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
        assertEquals(listOf(201, 202, 203), vehicles.map { it.id }.sorted())
    }

    @Test
    fun aWrongPasswordEndsTheLoginWithItsError() {
        val (status, message) = await<Pair<LoginStatus, String?>> { done ->
            AuthRepository.login("fleet.manager@mail.example", "wrong") { status, message -> done(status to message) }
        }

        assertEquals(LoginStatus.invalidPassword, status)
        assertNotNull(message)
        assertNull(settings.getToken())
    }
}
