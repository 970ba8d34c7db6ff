/*
 * Sets up process-wide services at app start. It records activity and foreground/background
 * breadcrumbs and builds an error reporter, which then receives ANR and uncaught-exception
 * reports. It also sets up notification channels and the endpoint manager, and Coil's shared image
 * loader on the app's OkHttp client. Network singletons come from the Hilt graph through
 * NetworkClientEntryPoint, while the notification endpoint manager is field-injected.
 * errorReporter and breadcrumbs are assigned only in onCreate, so anything reading them must run
 * after it.
 */
package com.rentador.android

import android.os.Build
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import com.github.anrwatchdog.ANRWatchDog
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.FeedPhotoLoader
import com.rentador.android.data.repository.TokenManager
import com.rentador.android.notifications.NotificationChannels
import com.rentador.android.notifications.NotificationEndpointManager
import com.rentador.android.util.AppLifecycleBreadcrumbs
import com.rentador.android.util.Breadcrumbs
import com.rentador.android.util.GlobalExceptionHandler
import com.rentador.android.util.MobileErrorReporter
import com.rentador.android.util.OfflineErrorStore
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.SharedFlow
import okhttp3.OkHttpClient

@HiltAndroidApp
class WatchSourceApplication : Hilt_WatchSourceApplication() {

    /**
     * lateinit with a private setter: only onCreate assigns it, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var errorReporter: MobileErrorReporter
        private set
    lateinit var breadcrumbs: Breadcrumbs
        private set

    /**
     * Hilt fills this during super.onCreate(), so it is ready before initialize() is called
     * further down.
     */
    @Inject
    lateinit var notificationEndpointManager: NotificationEndpointManager

    /**
     * The getter reads errorReporter on every access, so collecting this before onCreate has run
     * throws.
     */
    val errorSendStatus: SharedFlow<MobileErrorReporter.SendStatus>
        get() = errorReporter.status

    /**
     * Feed photos load through this loader, on the app's OkHttp client and the signed-in
     * session; built and started on first use.
     */
    val feedPhotoLoader: FeedPhotoLoader by lazy {
        val networkEntryPoint = EntryPointAccessors.fromApplication(this, NetworkClientEntryPoint::class.java)
        FeedPhotoLoader(this, networkEntryPoint.tokenManager(), networkEntryPoint.okHttpClient()).also { it.initialize() }
    }

    override fun onCreate() {
        // Must come first because it performs Hilt injection and readies the singleton component
        // the entry point below reads.
        super.onCreate()
        val networkEntryPoint = EntryPointAccessors.fromApplication(
            this,
            NetworkClientEntryPoint::class.java
        )
        val okHttpClient = networkEntryPoint.okHttpClient()
        val apiService = networkEntryPoint.apiService()

        // Created before the reporter because the reporter takes these breadcrumbs as a
        // constructor argument.
        breadcrumbs = Breadcrumbs()
        val androidLifecycleBreadcrumbs = AppLifecycleBreadcrumbs(breadcrumbs)
        registerActivityLifecycleCallbacks(androidLifecycleBreadcrumbs)

        val errorStore = OfflineErrorStore(this)

        errorReporter = MobileErrorReporter(
            apiService = apiService,
            appVersion = "1.0.18",
            osVersion = "Android ${Build.VERSION.RELEASE}",
            deviceModel = Build.MODEL ?: "unknown",
            deviceManufacturer = Build.MANUFACTURER ?: "unknown",
            scope = MainScope(),
            store = errorStore,
            breadcrumbs = breadcrumbs
        )
        // Called before the watchdog and uncaught-exception handler are installed below.
        errorReporter.flushPending()

        // The watchdog fires when the main thread does not respond within 5000 ms; the listener
        // turns that into a fatal "anr" report carrying the error's stack trace.
        ANRWatchDog(5000)
            .setANRListener { error ->
                errorReporter.report(
                    type = "anr",
                    message = error.message,
                    stacktrace = Log.getStackTraceString(error),
                    severity = "fatal"
                )
            }
            .start()

        // ProcessLifecycleOwner reports the whole app entering or leaving the foreground, not
        // single activities, which the activity callbacks above already cover.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    breadcrumbs.add("app_foreground")
                }

                override fun onStop(owner: LifecycleOwner) {
                    breadcrumbs.add("app_background")
                }
            }
        )

        // Replaces whatever default uncaught-exception handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(
            GlobalExceptionHandler(this)
        )
        
        // Create notification channels before the endpoint manager is initialized
        NotificationChannels.ensureNotificationChannels(this)
        
        notificationEndpointManager.initialize()
        
        // Initialize Coil image loader with OkHttp client
        val imageLoader = ImageLoader.Builder(this)
            .okHttpClient(okHttpClient)
            .diskCache(
                DiskCache.Builder()
                    .directory(cacheDir.resolve("coil_cache"))
                    .maxSizeBytes(64L * 1024 * 1024) // 64MB
                    .build()
            )
            .crossfade(true)
            .build()
        // Installs this loader as the one Coil's singleton returns, so images share the OkHttp
        // client and the disk cache under cacheDir.
        Coil.setImageLoader(imageLoader)
    }
    
    /**
     * Lets code holding the Application instance reach the injected endpoint manager.
     */
    fun onNotificationPermissionChanged() {
        notificationEndpointManager.onNotificationPermissionChanged()
    }

    /**
     * Lets code that is not injected ask the singleton component for these bindings; both onCreate
     * and the lazy feedPhotoLoader use it.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface NetworkClientEntryPoint {
        fun okHttpClient(): OkHttpClient
        fun apiService(): ApiService
        fun tokenManager(): TokenManager
    }
}
