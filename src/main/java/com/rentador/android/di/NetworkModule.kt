package com.rentador.android.di

import android.content.Context
import com.rentador.android.R
import com.rentador.android.data.network.ApiAuthorizationInterceptor
import com.rentador.android.data.network.ApiConfig
import com.rentador.android.data.network.ApiOriginInterceptor
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.RefreshApiService
import com.rentador.android.data.network.ServiceAvailabilityInterceptor
import com.rentador.android.data.network.ServiceAvailabilityMonitor
import com.rentador.android.data.network.ServiceHealthProbe
import com.rentador.android.data.network.ServiceInterruption
import com.rentador.android.data.network.SessionBoundCallFactory
import com.rentador.android.data.network.TokenRefresher
import com.rentador.android.data.repository.TokenManager
import com.rentador.android.session.SessionManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The network graph. Every client talks to the app's own server at ApiConfig.BASE_URL, which is
 * BuildConfig.API_BASE_URL unless the JVM system property `api.base.url` is set.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    private val apiOrigin: HttpUrl
        get() = ApiConfig.BASE_URL.toHttpUrl()

    /**
     * The health probe uses a client of its own, with no interceptors, so its calls never count
     * as failures themselves.
     */
    @Provides
    @Singleton
    fun provideServiceAvailabilityMonitor(): ServiceAvailabilityMonitor =
        ServiceAvailabilityMonitor(
            ServiceHealthProbe(
                OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build(),
                apiOrigin,
            )
        )

    @Provides
    @Singleton
    fun provideServiceAvailabilityInterceptor(
        monitor: ServiceAvailabilityMonitor,
        @ApplicationContext context: Context,
    ): ServiceAvailabilityInterceptor =
        ServiceAvailabilityInterceptor(apiOrigin, monitor) { interruption ->
            context.getString(
                when (interruption) {
                    ServiceInterruption.SERVER -> R.string.service_unavailable_body
                    ServiceInterruption.CONNECTION -> R.string.service_connection_body
                    null -> R.string.service_response_error
                }
            )
        }

    /**
     * Refresh calls skip the authorization interceptor, so a refresh never waits on itself.
     */
    @Provides
    @Singleton
    fun provideRefreshApiService(
        serviceAvailabilityInterceptor: ServiceAvailabilityInterceptor,
    ): RefreshApiService =
        Retrofit.Builder()
            .baseUrl(apiOrigin)
            .client(
                OkHttpClient.Builder()
                    .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .addInterceptor(serviceAvailabilityInterceptor)
                    .addNetworkInterceptor(ApiOriginInterceptor(apiOrigin))
                    .eventListener(serviceAvailabilityInterceptor.callFailureListener)
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RefreshApiService::class.java)

    /**
     * The availability interceptor sits outside the authorization one, so it sees the answer after
     * any refresh and retry. A refresh refused by the server ends the session through
     * SessionManager.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        tokenManager: TokenManager,
        sessionManager: SessionManager,
        tokenRefresher: TokenRefresher,
        serviceAvailabilityInterceptor: ServiceAvailabilityInterceptor,
    ): OkHttpClient {
        val origin = apiOrigin
        return OkHttpClient.Builder()
            .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(serviceAvailabilityInterceptor)
            .addInterceptor(
                ApiAuthorizationInterceptor(
                    apiOrigin = origin,
                    sessionSnapshot = tokenManager::getSessionSnapshot,
                    refreshToken = { session -> runBlocking { tokenRefresher.refreshToken(session) } },
                    onSessionExpired = sessionManager::onSessionExpired,
                )
            )
            .addNetworkInterceptor(ApiOriginInterceptor(origin))
            .eventListener(serviceAvailabilityInterceptor.callFailureListener)
            .build()
    }

    /**
     * Each call is tagged with the session it was made under, so the authorization interceptor
     * can drop it once that session is replaced.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, tokenManager: TokenManager): Retrofit =
        Retrofit.Builder()
            .baseUrl(apiOrigin)
            .callFactory(SessionBoundCallFactory(okHttpClient, tokenManager::getSessionSnapshot))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

    private const val CALL_TIMEOUT_SECONDS = 60L
}
