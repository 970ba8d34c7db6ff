package com.rentador.android.ui.analytics

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.ui.MainActivity
import com.rentador.android.testing.AppTestRunner
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AnalyticsTabTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun explore() {
        TestApp.storeSession("admin")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Analytics").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Analytics").onFirst().performClick()
        Thread.sleep(8000)
        compose.waitForIdle()
        println(compose.onAllNodes(isRoot()).printToString(maxDepth = 100))
        println(com.rentador.android.testing.StandIn.server.requestLog.joinToString("\n"))
        println(com.rentador.android.testing.StandIn.server.mobileErrors)
        println(kotlinx.coroutines.runBlocking { runCatching { TestApp.graph.apiService().getAdminAnalyticsSegments("2026-11-18", "2026-12-17") } })
        println(kotlinx.coroutines.runBlocking { runCatching { TestApp.graph.apiService().getAdminAnalyticsDealers("2026-11-18", "2026-12-17") } })
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target-tanalytics/screens").mkdirs()
            File("target-tanalytics/screens/explore.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
