package com.calvodex.pam360.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import di.AppSingletonComponent

/**
 * Makes the app's workers with what they take from the singleton component, in the place of the
 * factory that Hilt's worker integration would generate for their @AssistedInject constructors.
 */
class PamWorkerFactory(private val component: AppSingletonComponent) : WorkerFactory() {

    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            ClearClipBoardWorker::class.java.name ->
                ClearClipBoardWorker(appContext, workerParameters, component.settingsPreferencesProvider.get())
            else -> null
        }
}
