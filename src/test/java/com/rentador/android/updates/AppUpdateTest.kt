/*
 * Robolectric tests of the update flow that MainActivity starts. The app reads the release
 * manifest from StandIn.server, shows a prompt, and Download saves the APK under
 * cacheDir/downloads. The first test follows the optional path to a file whose text begins with
 * the release line. The second test edits server.release before launch to make the update
 * mandatory. It edits it again after the manifest was read, so the served file no longer matches
 * and the app reports damage and keeps no APK.
 */
package com.rentador.android.updates

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import com.rentador.android.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.io.File

/** App update: the start finds the stand-in's newer release, ReleaseUpdateHost prompts, and the download lands verified. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppUpdateTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Waits up to ten seconds for any node with exactly this text; the onNodeWithText calls that
     * follow then require exactly one.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(timeoutMillis = 10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun theStartFindsTheNewerReleaseAndThePromptDownloadsIt() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Update available")
            compose.onNodeWithText("1.0.19").assertExists()
            compose.onNodeWithText("Faster search and fixes.").assertExists()
            // The log is copied under its own monitor before the search.
            assertTrue("GET downloads/android/release/latest.json" in synchronized(server.requestLog) { server.requestLog.toList() })

            compose.onNodeWithText("Download").performClick()

            waitForText("The update is downloaded and ready to install.")
            compose.onNodeWithText("Install").assertExists()
            // The downloaded file is read back whole, and its text must begin with the release
            // line the server serves.
            val apk = File(TestApp.application.cacheDir, "downloads/watch-source-1.0.19-1789844999.apk")
            assertTrue(apk.readText().startsWith("Release com.rentador.android 1.0.19"))
        }
    }

    @Test fun aMandatoryUpdateCannotBePutOffAndATamperedDownloadIsRefused() {
        // Setting the minimum supported code to the release's own code makes the update mandatory,
        // so the prompt shows Update required and offers no Later.
        server.release["minSupportedVersionCode"] = server.release["versionCode"]
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Update required")
            assertTrue(compose.onAllNodes(hasText("Later")).fetchSemanticsNodes().isEmpty())

            // The manifest was read; the file served now differs from its checksum.
            server.release["notes"] = "Changed after publishing."
            compose.onNodeWithText("Download").performClick()

            waitForText("The downloaded update is damaged. Please try again.")
            compose.onNodeWithText("Retry").assertExists()
            // list() gives null if downloads was never created, which !! turns into a failure; any
            // .apk file left there also fails the check.
            assertEquals(emptyList<String>(), TestApp.application.cacheDir.resolve("downloads").list()!!.filter { it.endsWith(".apk") })
        }
    }
}
