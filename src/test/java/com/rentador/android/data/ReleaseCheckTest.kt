/*
 * Runs the app's release check against the server's release manifest and compares each result with
 * the installed version code. The manifest map is edited in place between checks, and every check
 * passes force = true. The dismissal made midway stays in effect for the later checks on the same
 * repository.
 */
package com.rentador.android.data

import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import com.rentador.android.updates.AndroidReleaseUpdateRepository
import com.rentador.android.updates.AppUpdateCheckResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The release check reads the stand-in's manifest and tells an update from none. */
@RunWith(AppTestRunner::class)
class ReleaseCheckTest {
    @Test fun theReleaseCheckTellsAnUpdateFromNone() = runBlocking {
        val releases = AndroidReleaseUpdateRepository(TestApp.application)
        val installed = releases.getInstalledVersionCode()

        // The cast is itself an assertion: any result other than Available throws here and fails
        // the test.
        val update = releases.maybeCheckForUpdate(force = true) as AppUpdateCheckResult.Available
        assertEquals(server.release["versionName"], update.manifest.versionName)
        assertTrue(update.manifest.versionCode > installed)
        // The manifest starts out optional, which is what lets the dismissal below hide it.
        assertFalse(update.mandatory)

        // A dismissed optional update is not offered again; the same version made mandatory is.
        releases.dismissOptionalUpdate(update.manifest.versionCode)
        assertEquals(AppUpdateCheckResult.UpToDate, releases.maybeCheckForUpdate(force = true))
        server.release["mandatory"] = true
        assertTrue((releases.maybeCheckForUpdate(force = true) as AppUpdateCheckResult.Available).mandatory)

        // With versionCode and minSupportedVersionCode both equal to the installed code, e.g. 12
        // against 12, nothing is newer, so the check reports UpToDate.
        server.release["versionCode"] = installed
        server.release["minSupportedVersionCode"] = installed
        assertEquals(AppUpdateCheckResult.UpToDate, releases.maybeCheckForUpdate(force = true))
    }
}
