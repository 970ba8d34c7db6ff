package com.rentador.android.ui.offers

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(com.rentador.android.testing.AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class OffersProbeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun probe() {
        StandIn.server.users.first { it["username"] == "dealer" }["subscription"] = linkedMapOf<String, Any?>("status" to "active", "provider" to "manual", "expiresAt" to java.time.Instant.now().plusSeconds(86400 * 30).toString())
        TestApp.storeSession("dealer")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        runCatching { compose.waitUntil(10_000) { compose.onAllNodesWithText("Rolex", substring = true).fetchSemanticsNodes().isNotEmpty() } }
        compose.waitForIdle()
        println(compose.onAllNodes(isRoot()).printToString())
        scenario.onActivity { a ->
            val view = a.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("/work/main/target-toffers/offers.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println(StandIn.server.requestLog)
    }
}
