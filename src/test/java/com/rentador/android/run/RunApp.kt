package com.rentador.android.run

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The run launcher (`mvn -B test -Dtest=RunApp`, see README): starts the stand-in backend, points the
 * app at it, starts the app from WatchSourceApplication and MainActivity under Robolectric and writes
 * the first screen to target/run/first-screen.png. `-Drun.user=dealer` starts signed in as that seed user.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class RunApp {
    @Test fun run() {
        System.getProperty("run.user")?.takeIf { it.isNotBlank() }?.let { TestApp.storeSession(it) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Lets the first network answers (profile, feed) arrive and the screen settle.
            repeat(40) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/run/first-screen.png").apply { parentFile.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("App started against ${StandIn.server.baseUrl}; first screen written to ${file.absolutePath}")
            }
        }
    }
}
