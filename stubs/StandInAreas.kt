/*
 * Part of the stand-in backend (see StandInServer.kt): the endpoints of the app's screen areas
 * (offers and search, billing, admin, analytics...), each computed from the server's own state.
 */
package com.rentador.stub

object StandInAreas {
    fun register(server: StandInServer) {
    }
}
