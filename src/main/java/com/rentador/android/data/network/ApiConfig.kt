package com.rentador.android.data.network

import com.rentador.android.BuildConfig

object ApiConfig {
    /**
     * The app's own server origin: the JVM system property `api.base.url` when set, else
     * BuildConfig.API_BASE_URL. Changing the scheme, host or port here yields a different origin.
     */
    val BASE_URL: String
        get() = (System.getProperty("api.base.url") ?: BuildConfig.API_BASE_URL).trimEnd('/')
}
