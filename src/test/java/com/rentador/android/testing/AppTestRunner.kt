package com.rentador.android.testing

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric runner for the app's tests: starts the stand-in backend (and the keystore the token
 * store needs) before the application is created, resets the stand-in's state before each test, and
 * keeps the stand-in's classes outside the sandbox so the test and the runner share one server. Before each test
 * Compose's main-thread dispatcher is woken again (ComposeMainDispatcher).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("com.rentador.stub")
            .doNotAcquirePackage("com.rentador.android.testing")
            .build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        StandIn.server.reset()
        super.beforeTest(sandbox, method, bootstrappedMethod)
        Class.forName("com.rentador.android.apptest.ComposeMainDispatcher", true, bootstrappedMethod.declaringClass.classLoader).getMethod("repost").invoke(null)
    }
}
