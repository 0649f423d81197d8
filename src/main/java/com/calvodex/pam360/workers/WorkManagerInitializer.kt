/*
 * App Startup calls create with a context. It reaches the singleton component through the
 * Application, initializes WorkManager with a PamWorkerFactory over it and returns the instance.
 */
package com.calvodex.pam360.workers

import android.content.Context
import androidx.startup.Initializer
import androidx.work.Configuration
import androidx.work.WorkManager
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder

/** Starts WorkManager with the app's worker factory, in the place of WorkManager's own initializer. */
class WorkManagerInitializer : Initializer<WorkManager> {

    override fun create(context: Context): WorkManager {
        val holder = (context.applicationContext as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder
        // WorkManager.initialize may run only once per process; a second call throws
        // IllegalStateException.
        WorkManager.initialize(context, Configuration.Builder().setWorkerFactory(PamWorkerFactory(holder.singletonComponent)).build())
        return WorkManager.getInstance(context)
    }

    /**
     * Nothing else has to be initialized first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
