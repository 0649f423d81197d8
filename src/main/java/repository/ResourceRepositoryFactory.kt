/*
 * Builds ResourceRepository instances from one fixed set of services, stores and preferences.
 * Every repository it makes shares the factory's single coroutine scope. That scope runs on the IO
 * dispatcher under a SupervisorJob, so one failing child does not cancel the loads of the others.
 */
package repository

import app.api.ResourceApi
import app.resource.paging.ResourceRepository
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import offline.OfflineModeDelegate

/** Makes a resource repository for one list. */
class ResourceRepositoryFactory(
    private val resourceService: ResourceApi,
    private val loginPreferences: LoginPreferences,
    private val organizationPreferences: OrganizationPreferences,
    private val offlineModeDelegate: OfflineModeDelegate,
    private val appDatabase: AppDatabase,
    private val appInMemoryDatabase: AppInMemoryDatabase,
    private val gsonUtil: GsonUtil
) {
    /** The pages' loads outlive a configuration change but not the process. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Each call makes a new repository for one list. The scope passed in is shared, not made per
     * call.
     */
    fun getInstance() = ResourceRepository(
        resourceService, loginPreferences, organizationPreferences, offlineModeDelegate, appDatabase, appInMemoryDatabase, gsonUtil, scope
    )
}
