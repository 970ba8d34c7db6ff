package com.rentador.android.ui.auth

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import com.rentador.android.ui.MainActivity
import org.junit.Rule
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ScratchShotsTest {
    @get:Rule(order = 0) val noCredentialProvider = NoCredentialProvider()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun shot(name: String) {
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target-tauth/shots").mkdirs()
        File("target-tauth/shots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test fun shots() {
        compose.signIn("newdealer", "NoraPass#2024")
        compose.waitForText("Application under review")
        shot("status")
        compose.onNode(androidx.compose.ui.test.hasText("Log out")).performClick()
        compose.waitForText("Register as a dealer")
        server.available = false
        compose.signIn("dealer", "x")
        compose.waitForText("Service temporarily unavailable")
        val roots = compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes()
        println("ROOTS " + roots.size)
        shot("login-down")
    }
}
