/*
 * WorkManager calls createWorker with a worker's class name, and the name picks one of five worker
 * types. Each worker is built with dependencies fetched from the singleton component at that
 * moment. The Retrofit-style APIs come from the service factory's createService and are cast to
 * the requested interface. Any other name gives null, and WorkManager then falls back to its
 * default reflection-based creation.
 */
package com.calvodex.pam360.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.api.AuthApi
import di.AppSingletonComponent

/**
 * Makes the app's workers with what they take from the singleton component, in the place of the
 * factory that Hilt's worker integration would generate for their @AssistedInject constructors.
 */
class PamWorkerFactory(private val component: AppSingletonComponent) : WorkerFactory() {

    /**
     * The match is against Class.name, the fully qualified name that WorkManager stores with each
     * request.
     */
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            ClearClipBoardWorker::class.java.name ->
                ClearClipBoardWorker(appContext, workerParameters, component.settingsPreferencesProvider.get())
            Auditer::class.java.name ->
                Auditer(appContext, workerParameters, component.loginPreferencesProvider.get(), component.organizationPreferencesProvider.get(),
                    component.appDatabaseProvider.get(), authApi(), component.gsonUtilProvider.get())
            AuditSyncWorker::class.java.name ->
                AuditSyncWorker(appContext, workerParameters, authApi(), component.appDatabaseProvider.get(), component.gsonUtilProvider.get())
            PersonalAccountsDownloader::class.java.name ->
                PersonalAccountsDownloader(appContext, workerParameters,
                    component.retrofitServiceFactoryProvider.get().createService(app.api.PersonalApi::class.java) as app.api.PersonalApi,
                    component.appDatabaseProvider.get(), component.pamNotificationManagerProvider.get(), component.personalPreferencesProvider.get(),
                    component.provideServerPreferencesProvider.get(), component.productVersionCompatProvider.get())
            // ResourceDownloader gets its ResourceApi wrapped in a service.ResourceService
            // together with GsonUtil, whereas PersonalAccountsDownloader takes the bare
            // PersonalApi.
            ResourceDownloader::class.java.name ->
                ResourceDownloader(appContext, workerParameters,
                    service.ResourceService(component.retrofitServiceFactoryProvider.get().createService(app.api.ResourceApi::class.java) as app.api.ResourceApi, component.gsonUtilProvider.get()),
                    component.appDatabaseProvider.get(), component.pamNotificationManagerProvider.get(), component.organizationPreferencesProvider.get(),
                    component.provideServerPreferencesProvider.get(), component.gsonUtilProvider.get())
            else -> null
        }

    /**
     * Called once for each Auditer or AuditSyncWorker built. The cast throws ClassCastException if
     * createService returns another type.
     */
    private fun authApi() = component.retrofitServiceFactoryProvider.get().createService(AuthApi::class.java) as AuthApi
}
