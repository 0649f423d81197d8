package com.calvodex.pam360

import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreProvider

/**
 * Robolectric, with the host's part that Android does before any app code runs: a default
 * uncaught-exception handler, and the device keystore (an in-memory stand-in).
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
}
