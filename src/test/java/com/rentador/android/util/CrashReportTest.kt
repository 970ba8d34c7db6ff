/*
 * Throws on a fresh thread so that the default uncaught-exception handler installed by
 * TestApp.application reports the crash. The test then polls StandIn.server until the report
 * arrives and the offline store has emptied. The breadcrumb marker added first picks this report
 * out of any others. The fields checked are the crash type, fatal severity, message and the first
 * line of the stack trace.
 */
package com.rentador.android.util

import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Error reporting: an uncaught exception reaches api/mobile-errors through the handler the application installs. */
@RunWith(AppTestRunner::class)
class CrashReportTest {
    @Test fun anUncaughtExceptionReachesTheServerAsAFatalCrash() {
        TestApp.application.breadcrumbs.add("crash_test_marker")

        // join returns after the thread has died, and the handler runs on that thread before then;
        // the send may still be pending, hence the polling.
        Thread({ throw IllegalStateException("Offer row without price") }, "worker").apply { start(); join() }

        // Only this application's report carries the marker (earlier test applications chain their handlers too).
        waitFor("the crash report") { server.mobileErrors.any { (it["breadcrumbs"] as? List<*>)?.contains("crash_test_marker") == true } }
        waitFor("the sent report to leave the offline store") { OfflineErrorStore(TestApp.application).size() == 0 }
        val crash = server.mobileErrors.single { (it["breadcrumbs"] as? List<*>)?.contains("crash_test_marker") == true }
        assertEquals("crash", crash["type"])
        assertEquals("fatal", crash["severity"])
        assertEquals("Offer row without price", crash["message"])
        assertTrue(crash["stacktrace"].toString().startsWith("java.lang.IllegalStateException: Offer row without price"))
    }

    /**
     * Polls every 20 ms for up to 10 s; on a timeout, check throws IllegalStateException naming
     * what.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
