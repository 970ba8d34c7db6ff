package com.rentador.android.data.network

object ApiConfig {
    /**
     * Changing the scheme, host or port here yields a different origin.
     */
    const val BASE_URL = "https://service.example"
}
