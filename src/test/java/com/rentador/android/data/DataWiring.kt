package com.rentador.android.data

import com.rentador.android.apptest.TestApp
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.TokenRefresher
import com.rentador.android.data.repository.AuthRepository
import com.rentador.android.data.repository.RecentSearchRepository
import com.rentador.android.di.NetworkModule
import com.rentador.android.session.SessionManager

/**
 * The data layer built as the committed Dagger component builds it (NetworkModule's providers and
 * the same constructors), on the app's own token store, so a test can watch the session manager
 * and the availability monitor that the client reports to.
 */
class DataWiring {
    val tokens = TestApp.graph.tokenManager()
    val monitor = NetworkModule.provideServiceAvailabilityMonitor()
    val sessions = SessionManager()
    private val availability = NetworkModule.provideServiceAvailabilityInterceptor(monitor, TestApp.application)
    private val refresher = TokenRefresher(NetworkModule.provideRefreshApiService(availability), tokens)
    val api: ApiService = NetworkModule.provideApiService(
        NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(tokens, sessions, refresher, availability), tokens)
    )
    val auth = AuthRepository(
        api, tokens, TestApp.application.notificationEndpointManager, refresher, RecentSearchRepository(TestApp.application)
    )
}

/** Polls [condition] (set by OkHttp or IO threads) until it holds, failing after ten seconds. */
fun waitFor(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
        Thread.sleep(20)
    }
}
