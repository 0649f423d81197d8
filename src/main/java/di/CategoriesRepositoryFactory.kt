/*
 * Gathers the personal categories' dependencies and, on each create(), bundles them with a newly
 * made coroutine scope.
 */
package di

import app.api.PersonalApi
import app.util2.ProductVersionCompat
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.preferences.PersonalPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import offline.OfflineModeDelegate
import personal.PersonalCategoriesDependencies

/** Makes the personal categories' dependencies, with a scope of their own for the loads. */
class CategoriesRepositoryFactory(
    private val offlineModeDelegate: OfflineModeDelegate,
    private val appDatabase: AppDatabase,
    private val appInMemoryDatabase: AppInMemoryDatabase,
    private val personalService: PersonalApi,
    private val personalPreferences: PersonalPreferences,
    private val productVersionCompat: ProductVersionCompat
) {
    /**
     * Each call makes a new scope on the IO dispatcher with a SupervisorJob, so one failed load
     * does not cancel others in it; two calls never share a scope.
     */
    fun create() = PersonalCategoriesDependencies(
        CoroutineScope(SupervisorJob() + Dispatchers.IO), offlineModeDelegate, appDatabase, appInMemoryDatabase,
        personalService, personalPreferences, productVersionCompat
    )
}
