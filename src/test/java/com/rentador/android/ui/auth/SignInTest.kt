package com.rentador.android.ui.auth

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn.server
import com.rentador.android.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SignInTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(timeoutMillis = 10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun shot(name: String) {
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target-tauth/shots").mkdirs()
        File("target-tauth/shots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test fun signsInWithAUsername() {
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("admin")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("AdminPass#2024")
        compose.onNodeWithText("Sign in").performClick()
        try { waitForText("Admin") } finally { shot("username"); println(compose.onAllNodes(isRoot()).printToString()) }
    }

    @Test fun wrongPassword() {
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("501234567")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("nope")
        compose.onNodeWithText("Sign in").performClick()
        try { waitForText("Invalid credentials", substring = true) } finally { shot("wrong"); println(server.requestLog) }
    }
}
