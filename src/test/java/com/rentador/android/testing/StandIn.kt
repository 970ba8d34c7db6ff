package com.rentador.android.testing

import com.rentador.stub.StandInServer

/**
 * The one stand-in backend of a test run, started by [AppTestRunner] before any application is
 * created and shared by every test (this package is loaded outside Robolectric's sandbox).
 */
object StandIn {
    val server: StandInServer by lazy {
        FakeAndroidKeyStore.install()
        StandInServer().start().also { System.setProperty("api.base.url", it.baseUrl.trimEnd('/')) }
    }
}
