/*
 * Retrofit endpoint that posts a RefreshRequest to api/auth/refresh, sending an
 * X-Auth-Response-Mode header set to token.
 */
package com.rentador.android.data.network

import com.rentador.android.data.model.RefreshResponse
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RefreshApiService {
    @Headers("X-Auth-Response-Mode: token")
    @POST("api/auth/refresh")
    suspend fun refreshToken(@Body request: RefreshRequest): RefreshResponse
}
