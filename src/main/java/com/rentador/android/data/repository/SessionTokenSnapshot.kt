/*
 * Pairs nullable access and refresh tokens with a session revision. toString shows only the
 * revision.
 */
package com.rentador.android.data.repository

data class SessionTokenSnapshot(
    val accessToken: String?,
    val refreshToken: String?,
    val sessionRevision: Long
) {
    override fun toString(): String {
        return "SessionTokenSnapshot(sessionRevision=$sessionRevision)"
    }
}
