package com.rentador.android.apptest

import androidx.test.core.app.ApplicationProvider
import com.rentador.android.WatchSourceApplication
import com.rentador.android.testing.StandIn
import com.rentador.android.updates.AndroidReleaseUpdateRepository
import dagger.hilt.internal.GeneratedComponentManager

/** The app under test, its one DI graph, and sessions stored as the app itself stores them. */
object TestApp {
    val application: WatchSourceApplication
        get() = ApplicationProvider.getApplicationContext()

    val graph: WatchSourceApplication.NetworkClientEntryPoint
        get() = (application as GeneratedComponentManager<*>).generatedComponent() as WatchSourceApplication.NetworkClientEntryPoint

    /** Signs [username] in at the stand-in and stores the tokens, so the next start restores the session. */
    fun storeSession(username: String) {
        val user = StandIn.server.users.first { it["username"] == username }
        val (access, refresh) = StandIn.server.issueTokens(user["id"] as String)
        graph.tokenManager().saveTokens(access, refresh)
        // As a user who put the stand-in's optional update off: its prompt, a dialog over the jobs under test, stays away.
        AndroidReleaseUpdateRepository(application).dismissOptionalUpdate((StandIn.server.release["versionCode"] as Number).toInt())
    }
}
