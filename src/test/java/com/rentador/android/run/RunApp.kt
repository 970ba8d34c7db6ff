package com.rentador.android.run

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The run launcher (`mvn -B test -Dtest=RunApp`, see README): starts the stand-in backend, points the
 * app at it, starts the app from WatchSourceApplication and MainActivity under Robolectric and writes
 * the first screen to target/run/first-screen.png. `-Drun.user=dealer` starts signed in as that seed user.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class RunApp {
    // The compose rule drives the main looper and clock (a bare looper idle spins on infinite animations).
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun run() {
        System.getProperty("run.user")?.takeIf { it.isNotBlank() }?.let { TestApp.storeSession(it) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Waits for the first screen: the login screen, or the main screen's tabs.
            compose.waitUntil(timeoutMillis = 20_000) {
                compose.onAllNodes(hasText("Sign in") or hasText("Offers")).fetchSemanticsNodes().isNotEmpty()
            }
            compose.waitForIdle()
            // Then for the first screen's own loads (a feed and its photos): until the stand-in has
            // had no request for half a second. Fade-ins are timed from a view's first drawing, so
            // the window is drawn once and the looper run on half a second before the picture.
            var requests = -1
            var quietSince = 0L
            compose.waitUntil(timeoutMillis = 20_000) {
                val count = synchronized(StandIn.server.requestLog) { StandIn.server.requestLog.size }
                if (count != requests) { requests = count; quietSince = System.currentTimeMillis() }
                System.currentTimeMillis() - quietSince > 500
            }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // Under the build directory that holds the test classes (target/ unless -Dbuild.dir moves it).
                val testClasses = File(javaClass.getResource("/com/android/tools/test_config.properties")!!.toURI()).parentFile.parentFile.parentFile.parentFile
                val file = File(testClasses.parentFile, "run/first-screen.png").apply { parentFile.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("App started against ${StandIn.server.baseUrl}; first screen written to ${file.absolutePath}")
            }
        }
    }
}
