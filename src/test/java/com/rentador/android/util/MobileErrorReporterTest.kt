package com.rentador.android.util

import com.rentador.android.apptest.TestApp
import com.rentador.android.data.waitFor
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The application's error reporter: a report reaches api/mobile-errors, kept offline while the server is down. */
@RunWith(AppTestRunner::class)
class MobileErrorReporterTest {
    @Test fun aReportIsKeptOfflineWhileTheServerIsDownAndSentOnTheNextFlush() {
        val app = TestApp.application
        val store = OfflineErrorStore(app)
        server.available = false
        app.breadcrumbs.add("opened_offers")

        app.errorReporter.report(type = "handled", message = "Feed failed to parse", stacktrace = "at Feed.parse")

        waitFor("the failed send") { synchronized(server.requestLog) { "POST api/mobile-errors" in server.requestLog } && store.size() == 1 }
        assertTrue(server.mobileErrors.isEmpty())

        server.available = true
        app.errorReporter.flushPending()

        waitFor("the report at the server") { server.mobileErrors.isNotEmpty() && store.size() == 0 }
        val sent = server.mobileErrors.single()
        assertEquals("handled", sent["type"])
        assertEquals("Feed failed to parse", sent["message"])
        assertEquals("error", sent["severity"])
        assertEquals("1.0.18", sent["appVersion"])
        assertTrue((sent["breadcrumbs"] as List<*>).contains("opened_offers"))
    }
}
