package shared

import com.calvodex.pam360.core.database.AppDatabase

/** What the organisation switch shares with the offline cache: dropping the cache kept for offline use. */
class SharedDependency(private val appDatabase: AppDatabase) {
    /** The offline cache holds one organisation's data at a time, so switching away from it empties it. */
    fun destroyExistingCache(orgId: String) {
        appDatabase.getOfflineDao().clearOfflineCache()
    }
}
