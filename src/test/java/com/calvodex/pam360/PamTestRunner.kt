package com.calvodex.pam360

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import stubs.keystore.AndroidKeyStoreProvider

/**
 * Robolectric, with the host's part that Android does before any app code runs: a default
 * uncaught-exception handler, the device keystore (an in-memory stand-in), and the manifest's content
 * providers (see [HostProviders]).
 */
class PamTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                System.err.println("uncaught in ${thread.name}: $throwable")
            }
        }
        AndroidKeyStoreProvider.install()
    }

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        super.beforeTest(sandbox, method, bootstrappedMethod)
        sandbox.robolectricClassLoader.loadClass(HostProviders::class.java.name).getMethod("install").invoke(null)
    }
}
