/*
 * Builds a fresh client and monitor through DataWiring and takes the server down. It then checks
 * which failing calls set an interruption on the monitor and what the 503 response carries. Only a
 * health probe that sees the server back clears the interruption and raises the recovery count.
 */
package com.rentador.android.data

import com.rentador.android.R
import com.rentador.android.apptest.TestApp
import com.rentador.android.data.model.MobileErrorRequest
import com.rentador.android.data.network.ServiceInterruption
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException

/** ServiceAvailabilityMonitor: API outages mark the service unavailable, the health probe marks it recovered. */
@RunWith(AppTestRunner::class)
class ServiceAvailabilityTest {
    @Test fun anOutageMarksTheServiceUnavailableUntilTheHealthProbeSeesItBack() = runBlocking {
        val wiring = DataWiring()
        server.available = false

        // Error reports and the WhatsApp gateway failing do not count as the service being down.
        assertTrue(runCatching { wiring.api.sendMobileError(MobileErrorRequest(message = "x")) }.isFailure)
        assertTrue(runCatching { wiring.api.getWhatsAppStatus() }.isFailure)
        assertNull(wiring.monitor.state.value.interruption)

        // The profile call is an ordinary API request; its failure must come back as an
        // HttpException whose error body holds the app's own service-unavailable text.
        val outage = runCatching { wiring.api.getProfile() }.exceptionOrNull() as HttpException
        assertEquals(503, outage.code())
        assertTrue(outage.response()!!.errorBody()!!.string()
            .contains(TestApp.application.getString(R.string.service_unavailable_body)))
        assertEquals(ServiceInterruption.SERVER, wiring.monitor.state.value.interruption)

        // While the server is still down, the probe returns false and the interruption stays set.
        assertFalse(wiring.monitor.checkNow())
        assertEquals(ServiceInterruption.SERVER, wiring.monitor.state.value.interruption)

        server.available = true
        assertTrue(wiring.monitor.checkNow())
        assertNull(wiring.monitor.state.value.interruption)
        // The monitor was created for this test, so this single recovery leaves recoveryVersion at
        // 1.
        assertEquals(1L, wiring.monitor.state.value.recoveryVersion)
    }
}
