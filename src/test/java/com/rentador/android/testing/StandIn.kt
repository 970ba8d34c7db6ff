package com.rentador.android.testing

import com.rentador.stub.StandInServer

/**
 * The one stand-in backend of a test run: started once, the app pointed at it through
 * `api.base.url`, its state reset before each test.
 */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer().start().also { System.setProperty("api.base.url", it.baseUrl.trimEnd('/')) }
    }

    /** Starts (once) and resets the stand-in, and installs the keystore the token store needs. */
    fun prepare(): StandInServer {
        FakeAndroidKeyStore.install()
        return server.also { it.reset() }
    }
}
